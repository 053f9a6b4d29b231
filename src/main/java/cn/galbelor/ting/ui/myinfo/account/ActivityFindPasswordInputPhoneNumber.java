package cn.galbelor.ting.ui.myinfo.account;

import android.app.Activity;
import android.content.Intent;

import cn.galbelor.ting.background.account.VerifyCodeRequest.VerifyCodeType;

/**
 * First step of finding a password: the register step's screen, asking for a "pwd" code. Closes
 * once the new password has been set in ActivitySetPassword.
 */
public class ActivityFindPasswordInputPhoneNumber extends ActivityInputPhoneNumber {

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, ActivityFindPasswordInputPhoneNumber.class));
	}

	@Override
	protected void initTexts() {
		super.initTexts();
		titleText = "找回密码";
		codeType = VerifyCodeType.kFindPassword;
	}
}
