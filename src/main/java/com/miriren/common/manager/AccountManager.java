/*
 * Exposes account operations of a native library to Java: login variants, sign-up and
 * password-reset steps, profile updates, QR and URL-scheme strings, authorization data and
 * deregistration, each forwarded to a private native method. Methods that return structured data
 * take serialized bytes from the native side and parse them into protobuf Entity messages. They
 * return null when no bytes come back or parsing fails. Methods named request... and most actions
 * return void, so their outcome is not visible through this class. The class keeps no fields of
 * its own, so all state lives on the native side.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass.Entity;
import com.miriren.common.utils.EmptyParamException;

public class AccountManager {
    /**
     * Only the ordinal of a constant crosses to native code, in requestUrlSchemeQrCode and
     * generateUrlScheme, so LOGIN is sent as 0 and JOIN_CONFERENCE as 4; inserting or reordering
     * constants changes the numbers the native side receives.
     */
    public enum URL_SCHEME_ACTION {
        LOGIN,
        LOGIN_WITH_ACTION,
        CALL,
        LOGIN_AND_CALL,
        JOIN_CONFERENCE
    }


    public String getToken() {
        return nativeGetToken();
    }

    /**
     * Null bytes skip parsing, and malformed bytes throw InvalidProtocolBufferException, which is
     * caught and printed. In both cases the caller gets null and must check for it.
     */
    public Entity.UserInfo getUserInfo() {
        byte[] data = nativeGetUserInfo();
        Entity.UserInfo userInfo = null;
        try {
            if (data != null) {
                userInfo = Entity.UserInfo.parseFrom(data);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Uses the same parse-or-null contract as getUserInfo, applied to the AccountInfo message.
     */
    public Entity.AccountInfo getAccountInfo() {
        byte[] data = nativeGetAccountInfo();
        Entity.AccountInfo accountInfo = null;
        try {
            if (data != null) {
                accountInfo = Entity.AccountInfo.parseFrom(data);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return accountInfo;
    }

    /**
     * Parse-or-null like the other getters; a failed parse is only printed, so the caller cannot
     * tell it apart from absent data.
     */
    public Entity.ConfigInfo getConfigInfo() {
        byte[] data = nativeGetConfigInfo();
        Entity.ConfigInfo configInfo = null;
        try {
            if (data != null) {
                configInfo = Entity.ConfigInfo.parseFrom(data);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return configInfo;
    }

    /**
     * This account-level MediaEngineConfigInfo comes from a native call without a session
     * argument, unlike the per-session getter in CallSession.
     */
    public Entity.MediaEngineConfigInfo getMediaEngineConfigInfo() {
        byte[] data = nativeGetMediaEngineConfigInfo();
        Entity.MediaEngineConfigInfo mediaEngineConfigInfo = null;
        try {
            if (data != null) {
                mediaEngineConfigInfo = Entity.MediaEngineConfigInfo.parseFrom(data);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return mediaEngineConfigInfo;
    }

    public Entity.BandConfigInfo getBandConfigInfo() {
        byte[] data = nativeGetBandConfigInfo();
        Entity.BandConfigInfo bandConfigInfo = null;
        try {
            if (data != null) {
                bandConfigInfo = Entity.BandConfigInfo.parseFrom(data);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return bandConfigInfo;
    }

    /**
     * The native check returns void, so this method gives its caller no login status.
     */
    public void checkLogined() {
        nativeCheckLoggined();
    }

    /**
     * Parse-or-null like the other getters, here for AccountData.
     */
    public Entity.AccountData getAccountData() {
        byte[] data = nativeGetAccountData();
        Entity.AccountData result = null;
        try {
            if (data != null) {
                result = Entity.AccountData.parseFrom(data);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns nothing, so it yields no UserInfo itself; getUserInfo is the method here that
     * returns one.
     */
    public void requestUserInfo() {
        nativeRequestUserInfo();
    }

    public void requestBandConfigInfo() {
        nativeRequestBandConfigInfo();
    }

    public void autoLogin() {
        nativeAutoLogin();
    }

    /**
     * The native primitive boolean is autoboxed, so the Boolean returned is never null.
     */
    public Boolean clearPassword() {
        return nativeClearPassword();
    }

    /**
     * The two-argument form passes rememberPwd as true; use the three-argument overload to pass
     * false.
     */
    public void login(String username, String password) {
        nativeLogin(username, password, true);
    }

    public void login(String username, String password, boolean rememberPwd) {
        nativeLogin(username, password, rememberPwd);
    }

    /**
     * Like login, this overload fixes rememberPwd to true.
     */
    public void loginWithToken(String token) {
        nativeLoginWithToken(token, true);
    }

    public void loginWithToken(String token, boolean rememberPwd) {
        nativeLoginWithToken(token, rememberPwd);
    }

    /**
     * Returns the native boolean for scanResult, with rememberPwd set to true.
     */
    public Boolean loginWithQRCode(String scanResult) {
        return nativeLoginWithQRCode(scanResult, true);
    }

    public Boolean loginWithQRCode(String scanResult, boolean rememberPwd) {
        return nativeLoginWithQRCode(scanResult, rememberPwd);
    }

    public void logout() {
        nativeLogout();
    }

    /**
     * An empty path is rejected with EmptyParamException before any native call. A null path
     * throws NullPointerException from isEmpty instead.
     */
    public void updateUserAvatar(String avatarPath) {
        if (!avatarPath.isEmpty()) {
            nativeUpdateUserAvatar(avatarPath);
        } else {
            throw new EmptyParamException("The parameter avatarPath cannot be empty");
        }
    }

    /**
     * Applies the same empty check as updateUserAvatar, so "" never reaches nativeUpdateUserName.
     */
    public void updateUserName(String name) {
        if (!name.isEmpty()) {
            nativeUpdateUserName(name);
        } else {
            throw new EmptyParamException("The parameter name cannot be empty");
        }
    }

    public void requestImageVerification() {
        nativeRequestImageVerification();
    }

    public void resendMobileVerification(String phoneNumber) {
        nativeResendMobileVerification(phoneNumber);
    }

    /**
     * imageCode is forwarded alongside the phone number; requestImageVerification is the void call
     * here that relates to image verification.
     */
    public void requestMobileVerification(String phoneNumber, String imageCode) {
        nativeRequestMobileVerification(phoneNumber, imageCode);
    }

    public void signUp(String phoneNumber, String phoneCode, String password, String name) {
        nativeSignUp(phoneNumber, phoneCode, password, name);
    }

    public void requestResetPwdCode(String phoneNumber) {
        nativeRequestResetPwdCode(phoneNumber);
    }

    public void checkResetPwdCode(String phoneNumber, String mobileCode) {
        nativeCheckResetPwdCode(phoneNumber, mobileCode);
    }

    public void resetPassword(String password, String key) {
        nativeResetPassword(password, key);
    }

    public void requestUserQrCode() {
        nativeRequestUserQrCode();
    }

    /**
     * Converts action to its ordinal, so CALL becomes 2, and forwards the four strings unchanged.
     * action must not be null, because ordinal() is called on it.
     */
    public void requestUrlSchemeQrCode(URL_SCHEME_ACTION action, String username, String password, String token, String beCallerId) {
        nativeRequestUrlSchemeQrCode(action.ordinal(), username, password, token, beCallerId);
    }

    /**
     * Uses the same ordinal encoding as requestUrlSchemeQrCode, but returns the native string
     * directly instead of returning nothing.
     */
    public String generateUrlScheme(URL_SCHEME_ACTION action, String username, String password, String token, String beCallerId) {
        return nativeGenerateUrlScheme(action.ordinal(), username, password, token, beCallerId);
    }

    public String getSlamIconUrl() {
        return nativeGetSlamIconUrl();
    }

    public String encodeAddUserQRcodeUrl() {
        return nativeEncodeAddUserQRcodeUrl();
    }

    /**
     * Forwards encodeString unchanged and returns whatever string the native side produces.
     */
    public String decodeAddUserQRcodeUrl(String encodeString) {
        return nativeDecodeAddUserQRcodeUrl(encodeString);
    }

    /**
     * Parse-or-null like the other getters; requestAuthorizationInfoData is the void call that has
     * the same subject.
     */
    public Entity.AuthorizationInfoData getAuthorizationInfoData() {
        byte[] data = nativeGetAuthorizationInfoData();
        Entity.AuthorizationInfoData result = null;
        try {
            if (data != null) {
                result = Entity.AuthorizationInfoData.parseFrom(data);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void requestAuthorizationInfoData() {
        nativeRequestAuthorizationInfoData();
    }

    public void sendDeregisterCode() {
        nativeSendDeregisterCode();
    }

    /**
     * Both strings go to native code unchecked; sendDeregisterCode is the separate void call whose
     * name pairs with code.
     */
    public void deregister(String code, String reason) {
        nativeDeregister(code, reason);
    }

    /**
     * Each private native method must have a matching native implementation, or its first call
     * throws UnsatisfiedLinkError.
     */
    private native String nativeGetToken();

    private native byte[] nativeGetUserInfo();

    private native byte[] nativeGetAccountInfo();

    private native void nativeCheckLoggined();

    private native byte[] nativeGetAccountData();

    private native void nativeRequestUserInfo();

    private native void nativeRequestBandConfigInfo();

    private native void nativeAutoLogin();

    private native void nativeLogin(String username, String password, boolean rememberPwd);

    private native boolean nativeLoginWithQRCode(String scanResult, boolean rememberPwd);

    private native void nativeLoginWithToken(String token, boolean rememberPwd);

    private native void nativeLogout();

    private native void nativeUpdateUserName(String name);

    private native boolean nativeClearPassword();

    private native void nativeUpdateUserAvatar(String avatarPath);

    private native void nativeRequestImageVerification();

    private native void nativeRequestMobileVerification(String phoneNumber, String imageCode);

    private native void nativeResendMobileVerification(String phoneNumber);

    private native void nativeSignUp(String phoneNumber, String phoneCode, String password, String name);

    private native void nativeRequestResetPwdCode(String phoneNumber);

    private native void nativeCheckResetPwdCode(String phoneNumber, String mobileCode);

    private native void nativeResetPassword(String password, String key);

    private native void nativeRequestUserQrCode();

    private native byte[] nativeGetConfigInfo();

    private native byte[] nativeGetMediaEngineConfigInfo();

    private native byte[] nativeGetBandConfigInfo();

    /**
     * The int action is the URL_SCHEME_ACTION ordinal computed by the public wrapper.
     */
    private native void nativeRequestUrlSchemeQrCode(int action, String username, String password, String token, String beCallerId);

    private native String nativeGenerateUrlScheme(int action, String username, String password, String token, String beCallerId);

    private native String nativeGetSlamIconUrl();

    private native String nativeEncodeAddUserQRcodeUrl();

    private native String nativeDecodeAddUserQRcodeUrl(String encodeString);

    private native byte[] nativeGetAuthorizationInfoData();

    private native void nativeRequestAuthorizationInfoData();

    private native void nativeSendDeregisterCode();

    private native void nativeDeregister(String code, String reason);
}
