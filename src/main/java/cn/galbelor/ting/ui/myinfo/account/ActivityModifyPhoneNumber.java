/*
 * Handles the first step of changing the phone number, built on ActivityInputBase. onSubmit checks
 * the number's format and requests a kModifyPhoneNumber code through VerifyCodeRequest, behind a
 * progress overlay. When the code is sent, ActivityInputVertifyCode is opened for a result with
 * the entered number and the returned verification. That screen performs the update itself, and
 * its RESULT_OK is passed up to ActivityMyAccount so it can refresh the number shown.
 */
package cn.galbelor.ting.ui.myinfo.account;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;

import cn.cydevex.ui.widget.ProgressHud;
import cn.cydevex.util.CommonUtil;
import cn.galbelor.ting.background.account.VerifyCodeRequest;
import cn.galbelor.ting.background.account.VerifyCodeRequest.VerifyCodeCallback;
import cn.galbelor.ting.background.account.VerifyCodeRequest.VerifyCodeType;
import cn.galbelor.ting.background.toast.ToastUtils;
import cn.galbelor.ting.ui.myinfo.ActivityInputBase;

public class ActivityModifyPhoneNumber extends ActivityInputBase implements 
		VerifyCodeCallback {

	/**
	 * Matched in onActivityResult against the verification screen's answer.
	 */
	private final int REQUEST_VERIFY_CODE = 23;
	
	public static void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ActivityModifyPhoneNumber.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Holds the latest request; each valid submit replaces it with a new one.
	 */
	private VerifyCodeRequest verifyCodeRequest;

	@Override
	protected void initTexts() {
		hintText = "请输入新的手机号";
		titleText = "修改手机号";
		tipText = "更改手机号后，旧的手机号将不能登录，你可以使用新的手机号登录";
		buttonText = "下一步";
	}

	@Override
	protected void initViews() {
		// A numeric input type brings up a number keypad for the phone entry.
		inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	protected void onSubmit(String modifyPhoneNumberContent) {
		if (CommonUtil.isPhone(modifyPhoneNumberContent)) {
			ProgressHud.show(this);
			verifyCodeRequest = new VerifyCodeRequest(modifyPhoneNumberContent, 
					VerifyCodeType.kModifyPhoneNumber, this);
			verifyCodeRequest.start();
		} else {
			ToastUtils.showShort("手机格式错误");
		}
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	public void onSendCodeResult(boolean bSucceeded, String verification,
			boolean wouldRecall, String msg) {
		ProgressHud.dismiss(this);
		if(bSucceeded) {
			// getInputText reads the field when the callback runs, so the code screen gets
			// whatever number the field holds at that moment.
			ActivityInputVertifyCode.start(this, getInputText(), verification, REQUEST_VERIFY_CODE,
					VerifyCodeType.kModifyPhoneNumber);
		}else {
			ToastUtils.showShort(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is passed up; any other result leaves this screen open.
		if(requestCode == REQUEST_VERIFY_CODE) {
			if(resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
