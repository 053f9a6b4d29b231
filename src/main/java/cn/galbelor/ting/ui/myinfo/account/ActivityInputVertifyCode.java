/*
 * Runs the verification-code screen, which a caller starts for a result with a phone number, a
 * verification value from the server and a VerifyCodeType, all packed into extras by start and
 * putExtras. onCreate reads those extras, binds the views and starts a countdown that keeps the
 * resend button disabled until 60 seconds after the last send, ticking every 500 ms through
 * CountdownHandler. Submitting checks the typed code against the stored verification through the
 * account service. It then branches on the type: it opens password setup, opens the registration
 * details screen, or updates the phone directly, whose callback closes this screen. A successful
 * resend restarts the countdown and replaces the stored verification, and child screens that
 * return RESULT_OK make this screen return RESULT_OK and finish as well.
 */
package cn.galbelor.ting.ui.myinfo.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.widget.ProgressHud;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.account.PhoneUpdater.PhoneUpdateCallback;
import cn.galbelor.ting.background.account.RequestHub;
import cn.galbelor.ting.background.account.VerifyCodeRequest.VerifyCodeCallback;
import cn.galbelor.ting.background.account.VerifyCodeRequest.VerifyCodeType;
import cn.galbelor.ting.background.toast.ToastUtils;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.widget.NavigationBar;

import java.lang.ref.WeakReference;

public class ActivityInputVertifyCode extends BaseActivity implements
		View.OnClickListener, VerifyCodeCallback, PhoneUpdateCallback {

	/**
	 * Intent extra keys that putExtras writes and readIntent reads, so a key renamed in one place
	 * must be renamed in the other.
	 */
	protected static final String EXTRA_VERIFICATION = "verification";

	/**
	 * 自动发送的解释
	 */
	protected static final String EXTRA_DESC = "desc";

	protected static final String EXTRA_PHONE = "phone";
	
	/**
	 * The type travels as its int from getValue and is rebuilt with fromValue; a missing extra
	 * reads as 0.
	 */
	protected static final String EXTRA_VERIFY_CODE_TYPE = "VerifyCodeType";

	/**
	 * Request codes for the password and registration screens; onActivityResult matches on them.
	 */
	private static final int REQUEST_SET_PASSWORD = 101;

	private static final int REQUEST_INPUT_PASSWORD = 102;

	/**
	 * Message code for the countdown; CountdownHandler ignores every other code.
	 */
	private static final int MSG_COUNTDOWN = 28;

	/**
	 * 500毫秒的时间间隔
	 */
	private static final int COUNTDOWN_INTERVAL_MS = 500;

	/**
	 * Compared against whole seconds elapsed since lastSendTime in tickCountdown.
	 */
	private static final long RESEND_WAIT_SECONDS = 60;
	

	private EditText codeInput;
	private Button resendButton;
	private TextView verificationTipView;
	private TextView descView;
	/**
	 * Wall-clock milliseconds of the last send, set by startCountdown; tickCountdown measures the
	 * wait from it.
	 */
	private long lastSendTime;

	private String desc;
	/**
	 * Starts as the intent's value and is replaced by each successful resend, so submitCode always
	 * checks against the latest one.
	 */
	private String verification;
	private NavigationBar navBar;
	private String phone;
	private CountdownHandler countdownHandler;
	private VerifyCodeType verifyCodeType;

	/**
	 * Callers get RESULT_OK only once the whole flow after this screen has succeeded.
	 */
	public static void start(Activity activity, String phone, 
			String verification, int requestCode, 
			VerifyCodeType verifyCodeType) {
		Intent intent = new Intent(activity, ActivityInputVertifyCode.class);
		putExtras(intent, phone, verification, verifyCodeType);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onResult(boolean bSucceeded, String message) {
		if (bSucceeded) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	private static void putExtras(Intent intent, String phone,
			String verification, VerifyCodeType verifyCodeType) {
		// The description is built from the phone here and shown by showDesc; verifyCodeType must
		// be non-null because getValue is called on it.
		intent.putExtra(EXTRA_DESC, "验证码已发送到(" + phone + "),请输入。");
		intent.putExtra(EXTRA_VERIFICATION, verification);
		intent.putExtra(EXTRA_PHONE, phone);
		intent.putExtra(EXTRA_VERIFY_CODE_TYPE, verifyCodeType.getValue());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_vertifycode);

		// Order matters: readIntent creates countdownHandler and bindViews finds the views, and
		// both must run before startCountdown and the view setters use them.
		readIntent();
		bindViews();
		showDesc();
		bindListeners();
		startCountdown();
	}

	private void readIntent() {
		Intent intent = getIntent();
		desc = intent.getStringExtra(EXTRA_DESC);
		verification = intent.getStringExtra(EXTRA_VERIFICATION);
		verifyCodeType = 
				VerifyCodeType.fromValue(intent.getIntExtra
						(EXTRA_VERIFY_CODE_TYPE, 0));
		phone = intent.getStringExtra(EXTRA_PHONE);
		countdownHandler = new CountdownHandler(this);
	}

	private void bindViews() {
		navBar = (NavigationBar) findViewById(R.id.navBar);
		codeInput = (EditText) findViewById(R.id.etVerificationCode);
		resendButton = (Button) findViewById(R.id.bnResend);
		verificationTipView = (TextView) findViewById(R.id.verificationTip);
		descView = (TextView) findViewById(R.id.tvDesc);
	}

	private void showDesc() {
		descView.setText(desc);
	}

	private void bindListeners() {
		navBar.getLeftView().setOnClickListener(this);
		findViewById(R.id.bnNext).setOnClickListener(this);
		// Clicks all go to onClick, which tells them apart by view id; the nav bar's left view is
		// handled through its vgNavbarLeft id.
		findViewById(R.id.bnResend).setOnClickListener(this);
		verificationTipView.setOnClickListener(this);
	}

	protected void startCountdown() {
		// A zero delay still queues the tick rather than running it inline, so the first tick
		// reads the lastSendTime set by the next line.
		countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 0);
		lastSendTime = System.currentTimeMillis();
		resendButton.setEnabled(false);
	}

	/**
	 * Static and holding only a weak reference, so pending countdown messages do not keep a
	 * destroyed activity reachable; once the reference clears, ticks stop being reposted.
	 */
	static class CountdownHandler extends Handler {
		WeakReference<ActivityInputVertifyCode> activityRef;

		CountdownHandler(ActivityInputVertifyCode activity) {
			activityRef = new WeakReference<ActivityInputVertifyCode>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityInputVertifyCode activity = activityRef.get();
			if (activity != null) {
				if (msg.what == MSG_COUNTDOWN) {
					// Reposts only while tickCountdown reports time left, so the chain ends the
					// first time the wait reaches zero.
					if (activity.tickCountdown()) {
						sendEmptyMessageDelayed(MSG_COUNTDOWN,
								COUNTDOWN_INTERVAL_MS);
					}
				}
			}
		}
	}

	/**
	 * 重发的倒计时
	 * 
	 * @return 未到达时间返回true
	 */
	private boolean tickCountdown() {
		boolean continueTiming = true;
		// Integer division truncates, so 2,900 ms elapsed counts as 2 s and the button reads 58;
		// at 60,000 ms the wait is 0 and the button is enabled. With 500 ms ticks, each second's
		// label is usually set about twice.
		long secondsElapsed = (System.currentTimeMillis() - lastSendTime) / 1000L;
		long secondsToWaitBeforeResend = RESEND_WAIT_SECONDS - secondsElapsed;
		if (secondsToWaitBeforeResend <= 0) {
			continueTiming = false;
			resendButton.setEnabled(true);
			resendButton.setText("重新发送");
		} else {
			resendButton.setText("重新发送" + "(" + secondsToWaitBeforeResend + ")");
		}
		return continueTiming;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnNext:
			submitCode();
			break;
		case R.id.bnResend:
			// The progress overlay is dismissed in onSendCodeResult once the request answers.
			ProgressHud.show(ActivityInputVertifyCode.this);
			resendCode();
			break;
		case R.id.verificationTip:
			onTipClicked();
			break;
		case R.id.vgNavbarLeft:
			finish();
			break;
		}
	}

	private void resendCode() {
		RequestHub requestHub = Services.getRequestHub();
		// The request is resent with the same type the screen was opened with; only these three
		// types send anything.
		if(verifyCodeType.equals(VerifyCodeType.kFindPassword)) {
			requestHub.requestVerifyCode(phone, VerifyCodeType.kFindPassword, this);
		} else if(verifyCodeType.equals(VerifyCodeType.kRegister)) {
			requestHub.requestVerifyCode(phone, VerifyCodeType.kRegister, this);
		} else if(verifyCodeType.equals(VerifyCodeType.kModifyPhoneNumber)) {
			requestHub.requestVerifyCode(phone, VerifyCodeType.kModifyPhoneNumber, this);
		}
	}

	private void onTipClicked() {
		ActivitySendSms.start(this, phone);
	}

	private void submitCode() {
		// verifyPassword returns synchronously, comparing the trimmed input with the stored
		// verification and phone, so no callback is involved in this check.
		String verificationCode = codeInput.getText().toString().trim();
		if (!Services.getAccount()
				.verifyPassword(verification, phone, verificationCode)) {
			Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
		}
		else {
			if(verifyCodeType.equals(VerifyCodeType.kFindPassword)) {
				// The accepted code is forwarded so the next screen can send it along with the new
				// password or profile.
				ActivitySetPassword.start(this, phone, verificationCode,
						REQUEST_SET_PASSWORD);
			}
			else if(verifyCodeType.equals(VerifyCodeType.kRegister)) {
				ActivityInputPasswordNicknameAvatar.start(this, phone, verificationCode,
						REQUEST_INPUT_PASSWORD);
			}
			else if(verifyCodeType.equals(VerifyCodeType.kModifyPhoneNumber)) {
				// The outcome arrives in onResult.
				Services.getRequestHub().updatePhone(phone, verificationCode, this);
			}
		}
	}

	@Override
	public void onSendCodeResult(boolean bSucceeded, String verification,
			boolean wouldRecall, String msg) {
		ProgressHud.dismiss(ActivityInputVertifyCode.this);
		if(bSucceeded) {
			// Restarting resets lastSendTime and disables the button again; the new verification
			// replaces the old one for later submits.
			this.startCountdown();
			this.verification = verification;
		}
		else {
			ToastUtils.showShort(msg);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both child screens are handled alike: RESULT_OK is passed up and this screen finishes,
		// while any other result leaves it open to try again.
		if(requestCode == REQUEST_INPUT_PASSWORD) {
			if(resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
		else if(requestCode == REQUEST_SET_PASSWORD) {
			if(resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
}
