package com.drarobex.notes.commons.login.ui.login.recoverpassword;

/**
 * The "Write to us" support request sent as the JSON body of NotesAPI.sendSupportData: the user's
 * category and description, the session (token, login id) and the device and app details.
 */
public class HelpAndSupportRequestClass {

    private String category;
    private String description;
    private String token;
    private String loginId;
    private String os;
    private String osVersion;
    private String sdkVersion;
    private String appVersion;
    private String deviceId;
    private String deviceModel;
    private String deviceName;

    public void setCategory(String category) { this.category = category; }
    public void setDescription(String description) { this.description = description; }
    public void setToken(String token) { this.token = token; }
    public void setLoginId(String loginId) { this.loginId = loginId; }
    public void setOs(String os) { this.os = os; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
    public void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
}
