/*
 * Drives the account flows end to end on Robolectric activities: the identity made at start-up,
 * login, registration, password recovery, changes under My account, and logout. Each test acts as
 * a user would, by typing into fields, clicking views and waiting through JobTest's waitFor. It
 * then checks the shared Account from Services, the toasts and which views are visible. next and
 * startNext carry the flow from one screen to the one it starts. returnResult hands each finished
 * screen's result back to its parent, innermost screen first. The expected uids 501, 502 and 503
 * are the ones the server answers for the phones used here.
 */
package cn.galbelor.ting.ui.myinfo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.cydevex.res.ResourceIds;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.JobTest;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.account.Account;
import cn.galbelor.ting.background.account.AccountStore;
import cn.galbelor.ting.ui.ActivityMain;
import cn.galbelor.ting.ui.ActivityRoot;
import cn.galbelor.ting.ui.myinfo.ActivityMyTab;
import cn.galbelor.ting.ui.myinfo.ActivitySetting;
import cn.galbelor.ting.ui.widget.NavigationBar;

/** Account jobs: start-up identity, login, register, find password, my account, log out. */
public class AccountJobsTest extends JobTest {

    /**
     * Read after each action without being fetched again, so the tests rely on the app updating
     * this one object in place.
     */
    private final Account account = Services.getAccount();

    /** A launch from the launcher: ActivityRoot, once its window has focus, starts the identity. */
    private static void launch() {
        // setup runs create, start and resume but leaves the window unfocused, so the identity
        // starts only after the next line; each call builds a new ActivityRoot on the same stored
        // prefs, which is how a test makes a second or third start.
        ActivityController<ActivityRoot> root = Robolectric.buildActivity(ActivityRoot.class).setup();
        root.windowFocusChanged(true);
    }

    @Test
    public void startRegistersGuestThenReauthenticatesAnd401FallsBackToNewGuest() {
        launch();
        // A guest counts as made only once both a positive uid and a token are present.
        waitFor("guest", () -> account.getUid() > 0 && account.getToken() != null);
        long guest = account.getUid();
        String token = account.getToken();
        assertTrue(account.isGuest());
        assertEquals(guest, new AccountStore().getUid());   // kept in the prefs for the next start

        // A second start with the uid kept in the prefs must authenticate again, which gives a new
        // token under the same uid.
        launch();
        waitFor("new token", () -> !token.equals(account.getToken()));
        assertEquals(guest, account.getUid());

        Services.getAccountStore().setPassword("0000000000000000");   // the server no longer knows this secret
        // With the stored secret refused, the start is expected to end with a guest whose uid
        // differs from the old one, and not with the old uid kept.
        launch();
        waitFor("new guest", () -> account.getUid() > 0 && account.getUid() != guest);
        assertTrue(account.isGuest());
    }

    /** The My tab as a user opens it: ActivityMain first, then the tab's screen. */
    private static ActivityMyTab myTab() {
        // The returned controller is not kept; ActivityMain is only brought up before the tab, in
        // the order a user would see.
        Robolectric.buildActivity(ActivityMain.class).setup();
        return Robolectric.buildActivity(ActivityMyTab.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick runs the view's listener at once on the test thread, so anything it posts
        // still needs a wait.
        a.findViewById(id).performClick();
    }

    private static void waitForToast(String text) {
        // getTextOfLatestToast is null before any toast; text.equals(null) is false, so the wait
        // keeps polling instead of failing.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Hands the finished child's result to the screen that started it, as the host would. */
    private static void returnResult(Activity parent, Activity child) {
        // A child that did not call finish fails here rather than delivering nothing;
        // receiveResult matches the child's intent to the parent's earlier request to find the
        // request code.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits for the screen that `from` asks for, then starts it. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // peekNextStartedActivity leaves the intent in the queue, so startNext can still take it
        // after the wait.
        waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return startNext(from, expected);
    }

    /** Types a phone on a one-field phone screen and opens the code screen that the server's answer leads to. */
    private static ActivityInputVertifyCode askCode(Activity phoneScreen, String phone) {
        type(phoneScreen, R.id.etInput, phone);
        click(phoneScreen, R.id.bnSubmit);
        return next(phoneScreen, ActivityInputVertifyCode.class);
    }

    private void loginByHub(String phone, String pw) {
        // The callback is empty; success is seen only through the account becoming logged in.
        Services.getRequestHub().login(phone, pw, (ok, code, msg) -> { });
        waitFor("logged in", account::isLoggedIn);
    }

    private static void submitLogin(ActivityLogin login, String phone, String pw) {
        type(login, R.id.textUsername, phone);
        type(login, R.id.textPassword, pw);
        click(login, R.id.bnLogin);
    }

    @Test
    public void loginFromMyTabShowsTheMember() {
        ActivityMyTab tab = myTab();
        // Before login the tab shows its logged-out block.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.relaUnLogined).getVisibility());
        click(tab, R.id.ivAvatarWhenUnLogined);
        ActivityLogin login = startNext(tab, ActivityLogin.class);
        submitLogin(login, "13800000001", "123456");
        waitFor("login", login::isFinishing);
        // Without handing the result back the tab would keep its logged-out views, and the checks
        // below would fail.
        returnResult(tab, login);

        assertTrue(account.isLoggedIn());
        assertEquals(501, account.getUid());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.linearLogined).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.relaUnLogined).getVisibility());
        assertEquals("张明", text(tab, R.id.tvName));
    }

    @Test
    public void loginRefusesBadFormatsOnThePhoneAndShowsServerErrors() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // Each row holds a phone, a password and the toast expected: a 7-digit phone, then a
        // 5-digit password, both refused on the device, then a wrong password and an unregistered
        // phone, both refused by the server.
        String[][] cases = {
                {"1380000", "123456", "手机号码格式错误"},
                {"13800000001", "12345", "密码格式错误"},
                {"13800000001", "654321", "密码错误"},
                {"13899999999", "123456", "该手机号未注册"}};
        for (String[] c : cases) {
            submitLogin(login, c[0], c[1]);
            waitForToast(c[2]);
            // Clears the last toast so a later row cannot pass on the text an earlier row left
            // behind.
            ShadowToast.reset();
        }
        // No row may close the screen or log anyone in.
        assertFalse(login.isFinishing());
        assertTrue(account.isGuest());
    }

    @Test
    public void registerByPhoneCodeAndPasswordLogsIn() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        click(login, R.id.tvRegister);
        ActivityInputPhoneNumber phoneScreen = startNext(login, ActivityInputPhoneNumber.class);
        ActivityInputVertifyCode codeScreen = askCode(phoneScreen, "13911112222");
        assertEquals("验证码已发送到(13911112222),请输入。", text(codeScreen, R.id.tvDesc));
        // The code the server sent for this phone, so the check passes.
        type(codeScreen, R.id.etVerificationCode, server.lastCode("13911112222"));
        click(codeScreen, R.id.bnNext);
        ActivityInputPasswordNicknameAvatar last = startNext(codeScreen, ActivityInputPasswordNicknameAvatar.class);
        type(last, R.id.titleEditNickname, "小听");
        type(last, R.id.titleEditPassword, "secret1");
        click(last, R.id.bnSubmit);
        waitFor("registered", last::isFinishing);
        // Results go back innermost first (password screen to code screen, code screen to phone
        // screen, phone screen to login); the login screen finishing shows the success reached the
        // start of the chain.
        returnResult(codeScreen, last);
        returnResult(phoneScreen, codeScreen);
        returnResult(login, phoneScreen);

        assertTrue(login.isFinishing());
        assertTrue(account.isLoggedIn());
        assertEquals("小听", account.getName());
        assertEquals("13911112222", account.getPhone());
    }

    @Test
    public void codeScreenChecksTheCodeLocallyCountsDownResendAndOpensSms() throws Exception {
        ActivityInputPhoneNumber phoneScreen = Robolectric.buildActivity(ActivityInputPhoneNumber.class).setup().get();
        ActivityInputVertifyCode codeScreen = askCode(phoneScreen, "13933334444");
        String first = server.lastCode("13933334444");
        assertFalse(codeScreen.findViewById(R.id.bnResend).isEnabled());
        assertTrue(text(codeScreen, R.id.bnResend).matches("重新发送\\(\\d+\\)"));

        // Picks a code that surely differs from the real one: if the sent code is 000000 it types
        // 111111, otherwise 000000.
        type(codeScreen, R.id.etVerificationCode, first.equals("000000") ? "111111" : "000000");
        click(codeScreen, R.id.bnNext);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The refusal comes at once with no wait, and no next screen is started.
        assertEquals(null, shadowOf(codeScreen).getNextStartedActivity());

        // The screen counts on the wall clock (System.currentTimeMillis): its last send is put 60 s back.
        Field sent = ActivityInputVertifyCode.class.getDeclaredField("lastSendTime");
        // The field is private; getDeclaredField throws NoSuchFieldException if the screen's field
        // is renamed.
        sent.setAccessible(true);
        sent.setLong(codeScreen, sent.getLong(codeScreen) - 60000);
        // Moves the main looper on by a second so the countdown's next tick runs and sees 60 s
        // passed since the shifted send time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(codeScreen.findViewById(R.id.bnResend).isEnabled());
        assertEquals("重新发送", text(codeScreen, R.id.bnResend));
        click(codeScreen, R.id.bnResend);
        // The button being disabled again means a new countdown started, that is, the resend went
        // out.
        waitFor("new code", () -> !codeScreen.findViewById(R.id.bnResend).isEnabled());
        String second = server.lastCode("13933334444");
        // When the server happens to send the same code twice, the older code cannot be told
        // apart, so that check is skipped.
        if (!second.equals(first)) {   // the code of the last send counts, an older one no more
            type(codeScreen, R.id.etVerificationCode, first);
            click(codeScreen, R.id.bnNext);
            assertEquals(null, shadowOf(codeScreen).getNextStartedActivity());
        }
        type(codeScreen, R.id.etVerificationCode, second);
        click(codeScreen, R.id.bnNext);
        startNext(codeScreen, ActivityInputPasswordNicknameAvatar.class);

        click(codeScreen, R.id.verificationTip);
        // The tip under the code field leads to a screen whose send button starts an intent with
        // an smsto: URI for the same phone.
        ActivitySendSms sms = startNext(codeScreen, ActivitySendSms.class);
        click(sms, R.id.bnSend);
        assertEquals("smsto:13933334444", shadowOf(sms).getNextStartedActivity().getDataString());
    }

    @Test
    public void findPasswordSetsANewOneThatLogsIn() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        click(login, R.id.tvForgetPassword);
        // Password recovery runs through the shared code screen but ends on ActivitySetPassword
        // rather than the registration screen.
        ActivityFindPasswordInputPhoneNumber phoneScreen = startNext(login, ActivityFindPasswordInputPhoneNumber.class);
        ActivityInputVertifyCode codeScreen = askCode(phoneScreen, "13800000002");
        type(codeScreen, R.id.etVerificationCode, server.lastCode("13800000002"));
        click(codeScreen, R.id.bnNext);
        ActivitySetPassword setPassword = startNext(codeScreen, ActivitySetPassword.class);
        type(setPassword, R.id.etInput, "newpass2");
        click(setPassword, R.id.bnSubmit);
        waitFor("password set", setPassword::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        returnResult(codeScreen, setPassword);
        returnResult(phoneScreen, codeScreen);
        // The phone screen closes once the code screen's result reaches it; the login screen stays
        // open for the next step.
        assertTrue(phoneScreen.isFinishing());

        submitLogin(login, "13800000002", "newpass2");
        waitFor("login with the new password", login::isFinishing);
        assertEquals(502, account.getUid());
    }

    @Test
    public void phoneScreensRefuseABadFormatAndAPhoneTheServerRejects() {
        // Each row holds a screen class, a phone and the expected toast: a 3-digit phone refused
        // as a bad format, then a phone the server refuses for that screen (already registered,
        // not registered, already registered).
        Object[][] cases = {
                {ActivityInputPhoneNumber.class, "123", "手机格式错误"},
                {ActivityInputPhoneNumber.class, "13800000001", "该手机号已注册"},
                {ActivityFindPasswordInputPhoneNumber.class, "13899990000", "该手机号未注册"},
                {ActivityModifyPhoneNumber.class, "13800000001", "该手机号已注册"}};
        for (Object[] c : cases) {
            // The cast is unchecked because the class comes out of an Object array.
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) c[0]).setup().get();
            type(screen, R.id.etInput, (String) c[1]);
            click(screen, R.id.bnSubmit);
            waitForToast((String) c[2]);
            assertEquals(null, shadowOf(screen).getNextStartedActivity());
            ShadowToast.reset();
        }
    }

    @Test
    public void myAccountChangesPhoneThenPasswordAndBothLogIn() throws Exception {
        // Logs in through the request hub, without the login screen.
        loginByHub("13800000003", "345678");
        ActivityMyTab tab = myTab();
        settle();   // the tab's member-info answer comes before the changes
        ((NavigationBar) tab.findViewById(R.id.navBar)).getRightView().performClick();
        Activity setting = startNext(tab, ActivitySetting.class);
        click(setting, R.id.tvMyCount);
        ActivityMyAccount my = startNext(setting, ActivityMyAccount.class);
        assertEquals("13800000003", text(my, R.id.tvPhoneNumber));

        click(my, R.id.relaPhoneNumber);
        ActivityModifyPhoneNumber phoneScreen = startNext(my, ActivityModifyPhoneNumber.class);
        ActivityInputVertifyCode codeScreen = askCode(phoneScreen, "13955556666");
        type(codeScreen, R.id.etVerificationCode, server.lastCode("13955556666"));
        click(codeScreen, R.id.bnNext);
        // On the change-phone path a valid code finishes the code screen itself, rather than
        // opening another screen as registration does.
        waitFor("phone changed", codeScreen::isFinishing);
        returnResult(phoneScreen, codeScreen);
        returnResult(my, phoneScreen);
        // My account shows the new phone only after both results have come back.
        assertEquals("13955556666", text(my, R.id.tvPhoneNumber));

        click(my, R.id.tvModifyPassword);
        ActivityModifyPassword pwScreen = startNext(my, ActivityModifyPassword.class);
        type(pwScreen, R.id.etInput, "newpass3");
        click(pwScreen, R.id.bnSubmit);
        waitFor("password changed", pwScreen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // Kept to tell when the next start has authenticated again.
        String token = account.getToken();
        launch();   // the next start re-authenticates with the secret the change stored
        waitFor("new token", () -> !token.equals(account.getToken()));
        assertTrue(account.isLoggedIn());
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        submitLogin(login, "13955556666", "newpass3");
        waitFor("login with new phone and password", login::isFinishing);
        // After both changes the same member, uid 503, logs in with the new phone and the new
        // password.
        assertEquals(503, account.getUid());
    }

    @Test
    public void anExpiredTokenShowsTheServerMessageAndKeepsTheScreen() {
        loginByHub("13800000003", "345678");
        // A token the server does not accept, so the next authenticated request is refused.
        Services.getAccountStore().setToken("expired");
        ActivityModifyPassword pwScreen = Robolectric.buildActivity(ActivityModifyPassword.class).setup().get();
        type(pwScreen, R.id.etInput, "newpass4");
        click(pwScreen, R.id.bnSubmit);
        waitForToast("登录已失效，请重新登录");
        // The screen stays open so the user can still see the form.
        assertFalse(pwScreen.isFinishing());
    }

    @Test
    public void logoutAfterConfirmTurnsTheMemberBackIntoAGuest() throws Exception {
        loginByHub("13800000001", "123456");
        ActivityMyTab tab = myTab();
        settle();   // the tab's member-info answer would make the member again if it came after the logout
        ((NavigationBar) tab.findViewById(R.id.navBar)).getRightView().performClick();
        Activity setting = startNext(tab, ActivitySetting.class);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.bnLogout).getVisibility());

        click(setting, R.id.bnLogout);
        // Cancelling the confirmation leaves the member logged in.
        SDAlertDlg.findDialog(setting).findViewById(ResourceIds.Id.bnCancel).performClick();
        assertTrue(account.isLoggedIn());
        click(setting, R.id.bnLogout);
        confirm(setting);
        // 501 is the member's uid, so a different positive uid means a new guest.
        waitFor("new guest", () -> account.getUid() > 0 && account.getUid() != 501);
        assertTrue(account.isGuest());
        assertEquals(View.GONE, setting.findViewById(R.id.bnLogout).getVisibility());
        // Finished by hand because returnResult asserts that the child is finishing.
        setting.finish();
        returnResult(tab, setting);
        // Back on the tab, the result switches it to its logged-out view.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.relaUnLogined).getVisibility());
    }
}
