/*
 * Models a reply with an integer code, a msg string and a Datas payload describing one user. Datas
 * keeps nearly every value as a string, including times and counts, plus a list of DeviceListH, an
 * int friend flag and a boolean login flag. Nothing is parsed, validated or copied, so each getter
 * returns exactly what was last set, or null, 0 or false when nothing was set. Datas is a
 * non-static inner class, so each instance is tied to an enclosing UserInfo.
 */
package com.alnevan.midou.MenuFunction.bean;

import com.alnevan.midou.Custom.Public.DeviceListH;

import java.util.List;

public class UserInfo {
    /**
     * Status code held as an int; this class gives no meaning to particular values.
     */
    private int code;
    private String msg;
    /**
     * Stays null until setDatas is called, so callers must check it before reading profile fields.
     */
    private Datas datas;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setDatas(Datas datas) {
        this.datas = datas;
    }

    public Datas getDatas() {
        return datas;
    }

    /**
     * Because Datas is a non-static inner class, it can only be created through an existing
     * UserInfo, as in info.new Datas(), and it keeps a reference to that instance.
     */
    public class Datas {

        private String id;

        private String nick_name;

        private String first;

        private String phone_number;

        private String avatar;

        private String area;

        private String address;

        private String backgroup;

        private String password;

        private String integral;

        private String deviceToken;

        private String identify;

        private String continue_login;

        private String os;

        private String os_version;

        private String capacity;

        private String province;

        private String city;

        /**
         * Times are kept as strings in whatever form they were set; no conversion happens here.
         */
        private String create_time;

        private String last_login_time;

        private String max_sys_notice_id;

        private String last_logout_time;

        /**
         * Stored by reference: setDeviceList keeps the caller's list and getDeviceList returns
         * that same object, so edits through either one are shared.
         */
        private List<DeviceListH> deviceList;
        private String remark;

        /**
         * Plain int that is 0 until set; nothing here limits it to particular values.
         */
        private int isFriend;
        /**
         * Defaults to false; its accessors are named getIsLogin and setIsLogin.
         */
        private boolean isLogin;

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setFirst(String first) {
            this.first = first;
        }

        public String getFirst() {
            return first;
        }

        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getArea() {
            return area;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setBackgroup(String backgroup) {
            this.backgroup = backgroup;
        }

        public String getBackgroup() {
            return backgroup;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPassword() {
            return password;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public String getIntegral() {
            return integral;
        }

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public String getDeviceToken() {
            return deviceToken;
        }

        public void setIdentify(String identify) {
            this.identify = identify;
        }

        public String getIdentify() {
            return identify;
        }

        public void setContinue_login(String continue_login) {
            this.continue_login = continue_login;
        }

        public String getContinue_login() {
            return continue_login;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public String getOs() {
            return os;
        }

        public void setOs_version(String os_version) {
            this.os_version = os_version;
        }

        public String getOs_version() {
            return os_version;
        }

        public void setCapacity(String capacity) {
            this.capacity = capacity;
        }

        public String getCapacity() {
            return capacity;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getProvince() {
            return province;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setLast_login_time(String last_login_time) {
            this.last_login_time = last_login_time;
        }

        public String getLast_login_time() {
            return last_login_time;
        }

        public void setMax_sys_notice_id(String max_sys_notice_id) {
            this.max_sys_notice_id = max_sys_notice_id;
        }

        public String getMax_sys_notice_id() {
            return max_sys_notice_id;
        }

        public void setLast_logout_time(String last_logout_time) {
            this.last_logout_time = last_logout_time;
        }

        public String getLast_logout_time() {
            return last_logout_time;
        }

        public void setDeviceList(List<DeviceListH> deviceList) {
            this.deviceList = deviceList;
        }

        public List<DeviceListH> getDeviceList() {
            return deviceList;
        }

        public void setIsFriend(int isFriend) {
            this.isFriend = isFriend;
        }

        public int getIsFriend() {
            return isFriend;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getRemark() {
            return remark;
        }

        public void setIsLogin(boolean isLogin) {
            this.isLogin = isLogin;
        }

        public boolean getIsLogin() {
            return isLogin;
        }

        public void setCity(String city) {
            this.city = city;
        }

        /**
         * Returns null if setCity was never called, like the other string getters.
         */
        public String getCity() {
            return city;
        }

    }


}
