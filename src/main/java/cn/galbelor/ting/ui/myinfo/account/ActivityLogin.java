/*
 * Shows the login screen, which a caller starts for a result. A login click validates the phone
 * and password formats with CommonUtil, then doLogin hides the keyboard, shows a progress overlay
 * and calls RequestHub.login. onResult dismisses the overlay and, on success, returns RESULT_OK,
 * finishes and tells the login notifier; on failure it shows the server message. Registration is
 * started for a result, and its RESULT_OK is passed through to this screen's caller in the same
 * way, while the forgotten-password screen is started without one.
 */
package cn.galbelor.ting.ui.myinfo.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.UiUtils;
import cn.cydevex.ui.widget.ProgressHud;
import cn.cydevex.util.CommonUtil;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.account.LoginRequest.LoginCallback;
import cn.galbelor.ting.background.toast.ToastUtils;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.widget.NavigationBar;

/**
 * 登录界面
 */
public class ActivityLogin extends BaseActivity implements View.OnClickListener, LoginCallback {

	private static final int REQUEST_INPUT_PASSWORD = 101;
	private static final String LOGGING_IN_TEXT = "登录中...";

	private NavigationBar navBar;
	private TextView registerView;
	private Button loginButton;
	private EditText usernameInput;
	private EditText passwordInput;
	private TextView forgetPasswordView;
	
	/**
	 * Matched in onActivityResult to learn whether registration finished.
	 */
	private static final int REQUEST_REGISTER = 102;

	public static void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ActivityLogin.class);

		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		bindViews();
		setPasswordInputType();
		bindListeners();
	}

	private void bindViews() {
		navBar = (NavigationBar) findViewById(R.id.navBar);
		registerView = (TextView) findViewById(R.id.tvRegister);
		loginButton = (Button) findViewById(R.id.bnLogin);
		usernameInput = (EditText) findViewById(R.id.textUsername);
		passwordInput = (EditText) findViewById(R.id.textPassword);
		forgetPasswordView = (TextView) findViewById(R.id.tvForgetPassword);
	}

	private void setPasswordInputType() {
		// The password variation masks the typed characters.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | 
				InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	private void bindListeners() {
		navBar.getLeftView().setOnClickListener(this);
		registerView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgetPasswordView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnLogin:
			String userName = usernameInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();
			// The phone is checked first and only the first failing field is reported, so with
			// both fields wrong the user sees only the phone error.
			if (!CommonUtil.isPhone(userName)) {
				ToastUtils.showShort("手机号码格式错误");
				usernameInput.performClick();
			} else if (!CommonUtil.isPassword(password)) {
				ToastUtils.showShort("密码格式错误");
				passwordInput.performClick();
			} else {
				// doLogin reads both fields again instead of taking the values validated here.
				doLogin();
			}
			break;
		case R.id.tvRegister:
			ActivityInputPhoneNumber.start(this, REQUEST_REGISTER);			
			break;
		case R.id.tvForgetPassword:
			ActivityFindPasswordInputPhoneNumber.start(this);
			break;
		case R.id.vgNavbarLeft:
			UiUtils.hideSoftInput(this);
			finish();
			break;
		}
	}

	private void doLogin() {
		String userName = usernameInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		// The keyboard is hidden before the progress overlay appears over the form.
		UiUtils.hideSoftInput(this);
		ProgressHud.showWithMessage(ActivityLogin.this, LOGGING_IN_TEXT);
		Services.getRequestHub().login(userName, password, this);
	}

	@Override
	public void onResult(boolean success, int state, String msg) {
		ProgressHud.dismiss(ActivityLogin.this);
		if (success) {
			setResult(Activity.RESULT_OK);
			finish();
			// finish only schedules the screen's teardown, so the notifier still runs within this
			// callback after it.
			onLoginSucceeded();
		} else {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	private void onLoginSucceeded() {
		Services.getLoginNotifier().notifyLogin();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A successful registration is treated like a login: the caller gets RESULT_OK and this
		// screen closes.
		if(requestCode == REQUEST_REGISTER) {
			if(resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
