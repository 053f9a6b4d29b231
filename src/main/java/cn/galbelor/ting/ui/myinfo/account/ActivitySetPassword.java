/*
 * Password-reset screen on ActivityInputBase: it takes the phone and code extras from its starter,
 * checks the new password with CommonUtil.isPassword and sends all three to the request hub while
 * a progress HUD shows. A success toasts, returns RESULT_OK and closes; a failure toasts the
 * server message and keeps the screen open for another try.
 */
package cn.galbelor.ting.ui.myinfo.account;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;

import cn.cydevex.ui.widget.ProgressHud;
import cn.cydevex.util.CommonUtil;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.account.PasswordResetRequest.PasswordResetCallback;
import cn.galbelor.ting.background.toast.ToastUtils;
import cn.galbelor.ting.ui.myinfo.ActivityInputBase;

/**
 * Last step of finding a password: sets a new one for the phone with the code just checked.
 */
public class ActivitySetPassword extends ActivityInputBase implements
		PasswordResetCallback {

	private static final String EXTRA_PHONE = "phone";
	private static final String EXTRA_CODE = "code";

	public static void start(Activity activity, String phone, String code, int requestCode) {
		Intent intent = new Intent(activity, ActivitySetPassword.class);
		intent.putExtra(EXTRA_PHONE, phone);
		intent.putExtra(EXTRA_CODE, code);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * tipText is left null here, since initViews hides the tip view.
	 */
	@Override
	protected void initTexts() {
		titleText = "设置新密码";
		buttonText = "完成";
		hintText = "请输入新密码";
	}

	@Override
	protected void initViews() {
		tipView.setVisibility(View.GONE);
		// The visible-password variation shows the typed password instead of masking it.
		inputEdit.setInputType(InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	}

	@Override
	protected void onSubmit(String password) {
		if (CommonUtil.isPassword(password)) {
			ProgressHud.show(this);
			// Both extras are read from the starting intent at submit time; getStringExtra gives
			// null for a missing one.
			Services.getRequestHub().resetPassword(getIntent().getStringExtra(EXTRA_PHONE),
					getIntent().getStringExtra(EXTRA_CODE), password, this);
		} else {
			ToastUtils.showShort("密码格式错误");
		}
	}

	@Override
	public void onResult(boolean bSucceeded, String msg) {
		ProgressHud.dismiss(this);
		if (bSucceeded) {
			ToastUtils.showShort("密码设置成功");
			setResult(RESULT_OK);
			finish();
		} else {
			ToastUtils.showShort(msg);
		}
	}
}
