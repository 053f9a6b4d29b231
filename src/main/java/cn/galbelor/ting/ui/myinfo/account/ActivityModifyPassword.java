/*
 * Provides the password change screen, built on ActivityInputBase. initViews hides the tip and
 * shows the typed password in plain text. onSubmit applies the same CommonUtil.isPassword rule as
 * login before calling updatePassword behind a progress overlay, and the callback either confirms
 * and closes or shows the server message.
 */
package cn.galbelor.ting.ui.myinfo.account;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import cn.cydevex.ui.widget.ProgressHud;
import cn.cydevex.util.CommonUtil;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.account.PasswordUpdate.PasswordUpdateCallback;
import cn.galbelor.ting.background.toast.ToastUtils;
import cn.galbelor.ting.ui.myinfo.ActivityInputBase;

/**
 * 修改密码界面
 */
public class ActivityModifyPassword extends ActivityInputBase implements
		PasswordUpdateCallback {

	/**
	 * Started without a result, so the caller learns nothing of the outcome.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, ActivityModifyPassword.class);
		activity.startActivity(intent);
	}

	@Override
	protected void initTexts() {
		titleText = "修改密码";
		buttonText = "完成";
		hintText = "请输入新密码";
	}

	@Override
	protected void initViews() {
		tipView.setVisibility(View.GONE);
		// The visible-password variation shows the characters as typed, unlike the masked login
		// field.
		inputEdit.setInputType(InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	}

	@Override
	protected void onSubmit(String modifyPasswordContent) {
		if (CommonUtil.isPassword(modifyPasswordContent)) {
			ProgressHud.show(ActivityModifyPassword.this);
			Services.getRequestHub().updatePassword(modifyPasswordContent, this);
		} else {
			ToastUtils.showShort("密码格式错误");
		}
	}

	@Override
	public void onPasswordResult(boolean bSucceeded, String msg) {
		ProgressHud.dismiss(ActivityModifyPassword.this);
		if (bSucceeded) {
			Toast.makeText(ActivityModifyPassword.this, "密码修改成功", Toast.LENGTH_SHORT).show();
			// No result is set, since this screen is started with startActivity.
			finish();
		} else {
			Toast.makeText(ActivityModifyPassword.this, msg, Toast.LENGTH_SHORT).show();
		}
	}

}
