/*
 * Implements the hub by holding the latest request object of each kind in a field. Every method
 * except uploadAvatar first cancels the object it already holds for that kind, then creates a new
 * one and starts it. The hub keeps no results; the request classes write to the account store
 * themselves.
 */
package cn.galbelor.ting.background.account;

public class RequestHubImpl implements RequestHub {

    /**
     * Each field holds the last request started for its kind, or null before the first call.
     */
    private NonceAuthRequest authRequest;
    private MemberInfoRequest memberInfoRequest;
    private VerifyCodeRequest verifyCodeRequest;
    private RegisterRequest registerRequest;
    private PasswordResetRequest passwordResetRequest;
    private AvatarUploader avatarUploader;
    private LoginRequest loginRequest;
    private PhoneUpdater phoneUpdater;
    private PasswordUpdate passwordUpdate;
    private NameUpdate nameUpdate;
    private GuestRegister guestRegister;
    private AppUpdateChecker appUpdateChecker;

    @Override
    public void resetPassword(String phone, String code, String pwd,
                              PasswordResetRequest.PasswordResetCallback callback){
        // Each held request was started right after it was created, so its task is set by the time
        // a later call cancels it. Cancelling goes through the package-private task field.
        if( passwordResetRequest != null)
            passwordResetRequest.task.cancel();

        passwordResetRequest = new PasswordResetRequest(phone, code, pwd, callback);
        passwordResetRequest.start();
    }

    @Override
    public void requestVerifyCode(String phone,
                                  VerifyCodeRequest.VerifyCodeType type,
                                  VerifyCodeRequest.VerifyCodeCallback callback){
        if( verifyCodeRequest != null )
            verifyCodeRequest.task.cancel();

        verifyCodeRequest = new VerifyCodeRequest(phone, type, callback);
        verifyCodeRequest.start();
    }

    @Override
    public void uploadAvatar(String filePath, AvatarUploader.AvatarCallback callback){
        // No cancel here: a new upload replaces the reference without cancelling the earlier one.
        avatarUploader = new AvatarUploader(filePath, callback);
        avatarUploader.upload();
    }

    @Override
    public void login(String phone, String pwd, LoginRequest.LoginCallback callback){
        if(loginRequest != null)
            loginRequest.task.cancel();

        loginRequest = new LoginRequest(phone, pwd, callback);
        loginRequest.login();
    }

    @Override
    public void register(RegisterInfo info, RegisterRequest.RegisterCallback callback){
        if( registerRequest != null )
            registerRequest.task.cancel();

        registerRequest = new RegisterRequest(info, callback);
        registerRequest.start();
    }

    @Override
    public void registerGuest(GuestRegister.GuestRegisterCallback callback) {
        // AccountStore.logout and relogin call this with a null callback; GuestRegister stores the
        // result itself.
        if( guestRegister != null)
            guestRegister.task.cancel();

        guestRegister = new GuestRegister(callback);
        guestRegister.start();
    }

    @Override
    public void updatePhone(String phone,
                            String code,
                            PhoneUpdater.PhoneUpdateCallback callback) {
        if( phoneUpdater != null ){
            // PhoneUpdater, PasswordUpdate, NameUpdate and AppUpdateChecker are cancelled through
            // their own cancel methods instead of a task field.
            phoneUpdater.cancel();
        }

        phoneUpdater = new PhoneUpdater(phone, code, callback);
        phoneUpdater.start();
    }

    @Override
    public void updatePassword(String pwd,
                               PasswordUpdate.PasswordUpdateCallback callback) {
        if( passwordUpdate != null ){
            passwordUpdate.cancel();
        }

        passwordUpdate = new PasswordUpdate(pwd, callback);
        passwordUpdate.start();
    }

    @Override
    public void updateName(String name, NameUpdate.NameUpdateCallback callback) {
        if( nameUpdate != null){
            nameUpdate.cancel();
        }

        nameUpdate = new NameUpdate(name, callback);
        nameUpdate.start();
    }

    @Override
    public void checkUpdate(AppUpdateChecker.UpdateCallback callback) {
        if( appUpdateChecker != null) {
            appUpdateChecker.cancel();
        }

        appUpdateChecker = new AppUpdateChecker(callback);
        appUpdateChecker.check();
    }

    @Override
    public void authenticate(long uid, String pw, NonceAuthRequest.AuthCallback callback){
        if(authRequest != null)
            authRequest.task.cancel();

        authRequest = new NonceAuthRequest(uid, pw, callback);
        authRequest.start();
    }

    @Override
    public void loadMemberInfo(String token, MemberInfoRequest.MemberCallback callback) {
        if( memberInfoRequest != null)
            memberInfoRequest.task.cancel();

        memberInfoRequest = new MemberInfoRequest(token, callback);
        // MemberInfoRequest starts with load, just as LoginRequest starts with login and
        // AvatarUploader with upload.
        memberInfoRequest.load();
    }
}
