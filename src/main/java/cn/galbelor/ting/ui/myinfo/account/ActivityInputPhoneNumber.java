/*
 * Phone-number step on ActivityInputBase: onSubmit checks the number with CommonUtil.isPhone and
 * asks the request hub for a code of codeType under a progress HUD. On success it starts
 * ActivityInputVertifyCode with the trimmed input, the returned verification and codeType, and
 * passes a RESULT_OK coming back from there on to its own caller. Subclasses change the flow by
 * setting codeType and titleText in initTexts after calling super.
 */
package cn.galbelor.ting.ui.myinfo.account;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;

import cn.cydevex.ui.widget.ProgressHud;
import cn.cydevex.util.CommonUtil;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.account.VerifyCodeRequest.VerifyCodeCallback;
import cn.galbelor.ting.background.account.VerifyCodeRequest.VerifyCodeType;
import cn.galbelor.ting.background.toast.ToastUtils;
import cn.galbelor.ting.ui.myinfo.ActivityInputBase;

/**
 * First step of registering: requests a code for the number, then hands off to
 * ActivityInputVertifyCode. RESULT_OK once the registration has been completed there.
 */
public class ActivityInputPhoneNumber extends ActivityInputBase implements
		VerifyCodeCallback {

	private static final int REQUEST_VERIFY_CODE = 23;
	/**
	 * It is read both when the code is requested and when the next step starts, so a subclass must
	 * set it before the first submit.
	 */
	protected VerifyCodeType codeType = VerifyCodeType.kRegister;

	public static void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ActivityInputPhoneNumber.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void initTexts() {
		titleText = "注册";
		hintText = "请输入手机号";
		tipText = "我们将发送验证码到这个手机号";
		buttonText = "下一步";
	}

	@Override
	protected void initViews() {
		inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	protected void onSubmit(String phone) {
		if (CommonUtil.isPhone(phone)) {
			ProgressHud.show(this);
			Services.getRequestHub().requestVerifyCode(phone, codeType, this);
		} else {
			ToastUtils.showShort("手机格式错误");
		}
	}

	@Override
	public void onSendCodeResult(boolean bSucceeded, String verification,
			boolean wouldRecall, String msg) {
		ProgressHud.dismiss(this);
		if (bSucceeded) {
			// The number is read from the field again here rather than kept from onSubmit.
			ActivityInputVertifyCode.start(this, getInputText(), verification, REQUEST_VERIFY_CODE,
					codeType);
		} else {
			ToastUtils.showShort(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VERIFY_CODE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
