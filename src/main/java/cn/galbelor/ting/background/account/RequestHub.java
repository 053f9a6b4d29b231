/*
 * Single entry point for account network requests: authentication, member info, verification
 * codes, registration, password reset and change, avatar upload, phone login, phone and name
 * changes, guest registration and update checks. Each method starts a request and reports through
 * the callback type of the class that carries it out.
 */
package cn.galbelor.ting.background.account;

public interface RequestHub {

    /**
     * AccountStore.relogin calls this with the stored credentials and a null callback.
     */
    void authenticate(long uid, String pw, NonceAuthRequest.AuthCallback callback);

    void loadMemberInfo(String token, MemberInfoRequest.MemberCallback callback);

    void requestVerifyCode(
            String phone,
            VerifyCodeRequest.VerifyCodeType type,
            VerifyCodeRequest.VerifyCodeCallback callback
    );

    void register(RegisterInfo info, RegisterRequest.RegisterCallback callback);

    void resetPassword(
            String phone,
            String code,
            String pwd,
            PasswordResetRequest.PasswordResetCallback callback);

    void uploadAvatar(
            String filePath, AvatarUploader.AvatarCallback callback
    );

    void login(String phone, String pwd, LoginRequest.LoginCallback callback);

    void updatePhone(String phone, String code, PhoneUpdater.PhoneUpdateCallback callback);

    void updatePassword(String pwd, PasswordUpdate.PasswordUpdateCallback callback);

    void updateName(String name, NameUpdate.NameUpdateCallback callback);

    void registerGuest(GuestRegister.GuestRegisterCallback callback);

    void checkUpdate(AppUpdateChecker.UpdateCallback callback);
}
