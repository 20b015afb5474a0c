/*
 * Models a user-info reply: a status code, a message and a Datas object. Datas holds the user's
 * profile fields and a list of DeviceList entries. Every member is a plain field with a getter and
 * setter, and no method validates, copies or converts a value. Datas is a non-static inner class,
 * so each instance belongs to an enclosing UserInfoBean. DeviceList is static and can be created
 * on its own.
 */
package com.alnevan.midou.MenuFunction.bean.myBean;

import java.util.List;

/**
 * 用戸信息数据接口
 */
public class UserInfoBean {
    /**
     * An int that reads 0 until setCode is called.
     */
    private int code;
    private String msg;
    /**
     * Null until setDatas is called; getDatas then returns that same object.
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

    /**
     * Because Datas is an inner class, a new one must be created through an outer instance, as in
     * bean.new Datas(), before it is passed here.
     */
    public void setDatas(Datas datas) {
        this.datas = datas;
    }

    public Datas getDatas() {
        return this.datas;
    }

    /**
     * Almost every profile value here is kept as a String, so any caller that needs a number or a
     * time must parse it. The exceptions are isFriend (int) and isLogin (boolean).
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
        /**
         * Stored and returned exactly as given by setPassword and getPassword, like every other
         * field here.
         */
        private String password;
        private String integral;
        private String deviceToken;
        private String identify;
        private String continue_login;
        private String os;
        private String os_version;
        private String capacity;
        private String province;
        private String create_time;
        private String last_login_time;
        private String max_sys_notice_id;
        private String last_logout_time;
        /**
         * Null until setDeviceList is called. The setter stores the list reference it receives, so
         * later changes to that list are seen through getDeviceList.
         */
        private List<DeviceList> deviceList;
        /**
         * Reads 0 until set. No method here limits which values it may hold.
         */
        private int isFriend;
        private String remark;
        /**
         * Reads false until set. Its getter is named getIsLogin, not isLogin.
         */
        private boolean isLogin;
        private String city;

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

        /**
         * Passing null is accepted and makes getDeviceList return null.
         */
        public void setDeviceList(List<DeviceList> deviceList) {
            this.deviceList = deviceList;
        }

        public List<DeviceList> getDeviceList() {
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

        /**
         * Returns the stored flag as is; there is no fallback to another field.
         */
        public boolean getIsLogin() {
            return isLogin;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCity() {
            return this.city;
        }

    }

    /**
     * Static, so a DeviceList can be built with new UserInfoBean.DeviceList() without a
     * UserInfoBean. It is the element type of Datas.deviceList.
     */
    public static class DeviceList {
        private String deviceId;
        private String nickName;
        private String birthday;
        private String deviceAvatar;
        private String deviceType;
        private String deviceVersion;
        private String custodyType;
        /**
         * Kept as a String, like deviceId and the other device fields except buildDevice.
         */
        private String channelInfoId;
        private String versionTitle;
        /**
         * The only numeric device field; it reads 0 until setBuildDevice is called.
         */
        private int buildDevice;

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setDeviceAvatar(String deviceAvatar) {
            this.deviceAvatar = deviceAvatar;
        }

        public String getDeviceAvatar() {
            return deviceAvatar;
        }

        public void setDeviceVersion(String deviceVersion) {
            this.deviceVersion = deviceVersion;
        }

        public String getDeviceVersion() {
            return deviceVersion;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setCustodyType(String custodyType) {
            this.custodyType = custodyType;
        }

        public String getCustodyType() {
            return custodyType;
        }

        public void setBuildDevice(int buildDevice) {
            this.buildDevice = buildDevice;
        }

        public int getBuildDevice() {
            return buildDevice;
        }

        public void setChannelInfoId(String channelInfoId) {
            this.channelInfoId = channelInfoId;
        }

        public String getChannelInfoId() {
            return channelInfoId;
        }

        public void setVersionTitle(String versionTitle) {
            this.versionTitle = versionTitle;
        }

        public String getVersionTitle() {
            return versionTitle;
        }
    }
}
