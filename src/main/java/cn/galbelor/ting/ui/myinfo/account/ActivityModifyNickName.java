/*
 * Provides the nickname editor, built on ActivityInputBase by overriding its text, view and submit
 * hooks. initViews limits input to one line of at most 10 characters and pre-fills the current
 * name from the extra, with the cursor at the end. onSubmit rejects an empty name and otherwise
 * sends updateName behind a progress overlay; the callback then either returns RESULT_OK and
 * closes or shows the server message.
 */
package cn.galbelor.ting.ui.myinfo.account;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

import cn.cydevex.ui.widget.ProgressHud;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.account.NameUpdate.NameUpdateCallback;
import cn.galbelor.ting.background.toast.ToastUtils;
import cn.galbelor.ting.ui.myinfo.ActivityInputBase;

/**
 * 修改昵称
 */
public class ActivityModifyNickName extends ActivityInputBase implements
		NameUpdateCallback {

	private static final String EXTRA_KEY_NAME = "keyName";

	public static void start(Activity activity, String currentName, int requestCode) {
		Intent intent = new Intent(activity, ActivityModifyNickName.class);
		intent.putExtra(EXTRA_KEY_NAME, currentName);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void initTexts() {
		titleText = "设置名称";
		buttonText = "完成";
	}

	@Override
	protected void initViews() {
		// LengthFilter caps the field at 10 characters, whether typed or pasted.
		inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		inputEdit.setSingleLine();
		// The extra is required: currentName must be non-null, because its length places the cursor
		// at the end.
		String currentName = this.getIntent().getExtras().getString(EXTRA_KEY_NAME);
		inputEdit.setText(currentName);
		inputEdit.setSelection(currentName.length());
		tipView.setVisibility(View.GONE);
	}

	@Override
	protected void onSubmit(String nickname) {
		// TextUtils.isEmpty treats both null and "" as empty, so neither is sent.
		if (!TextUtils.isEmpty(nickname)) {
			ProgressHud.show(ActivityModifyNickName.this);
			Services.getRequestHub().updateName(nickname, this);
		} else {
			ToastUtils.showShort("昵称不能为空");
		}
	}

	@Override
	public void onNicknameResult(boolean bSucceeded,
			String msg) {
		ProgressHud.dismiss(ActivityModifyNickName.this);
		if (bSucceeded) {
			ToastUtils.showShort("昵称修改成功");
			// RESULT_OK tells the caller that the name changed and should be shown again.
			setResult(RESULT_OK);
			finish();
		} else {
			ToastUtils.showShort(msg);
		}
	}


}
