/*
 * Holds one device's data as a plain bean: ten private fields, each with a setter and a getter
 * that store and return the value unchanged. The field names match the keys GetUserInfo reads from
 * each deviceList entry, apart from powerSaving, which has no field here.
 */
package com.alnevan.midou.Custom.Public;

public class DeviceListH {

	/**
	 * Each String field stays null until its setter runs; the setters accept null without checks.
	 */
	private String deviceId;
	private String nickName;
	private String birthday;
	private String deviceAvatar;
	private String deviceVersion;
	private String deviceType;
	private String custodyType;
	/**
	 * The only non-String field, so it reads 0 until set, while GetUserInfo handles the same key
	 * as text.
	 */
	private int buildDevice;
	private String channelInfoId;
	private String versionTitle;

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
