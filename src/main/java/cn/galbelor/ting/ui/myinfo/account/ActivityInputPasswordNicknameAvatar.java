/*
 * Final registration form: it requires a non-empty nickname and a password that
 * CommonUtil.isPassword accepts, then registers with the phone and code from the starting intent.
 * Avatar picking reuses ActivityAvatarAndNickName's picker and temp file, and a decoded image is
 * shown processed. onResult answers two requests in turn, with registered telling the second
 * answer from the first, and the progress HUD stays up across both.
 */
package cn.galbelor.ting.ui.myinfo.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.cydevex.ui.widget.ProgressHud;
import cn.cydevex.util.CommonUtil;
import cn.cydevex.util.image.ImageUtils;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.account.AvatarUploader.AvatarCallback;
import cn.galbelor.ting.background.account.RegisterInfo;
import cn.galbelor.ting.background.account.RegisterRequest.RegisterCallback;
import cn.galbelor.ting.background.toast.ToastUtils;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.widget.NavigationBar;

/**
 * Last step of registering: password, nickname and an optional avatar. The avatar is uploaded
 * once the account exists; RESULT_OK after the registration even if that upload fails.
 */
public class ActivityInputPasswordNicknameAvatar extends BaseActivity implements
		View.OnClickListener, RegisterCallback, AvatarCallback {

	private static final String EXTRA_PHONE = "phone";
	private static final String EXTRA_CODE = "code";

	private NavigationBar navBar;
	private ImageView avatarView;
	private EditText nickNameInput;
	private EditText passwordInput;
	/**
	 * Set from the last pick that copied: false if that image did not decode; a pick whose copy
	 * fails leaves it unchanged.
	 */
	private boolean avatarChosen;
	/**
	 * Set once the registration has succeeded and the avatar upload has been sent, so the next
	 * onResult is read as the upload's answer.
	 */
	private boolean registered;

	public static void start(Activity activity, String phone, String code, int requestCode) {
		Intent intent = new Intent(activity, ActivityInputPasswordNicknameAvatar.class);
		intent.putExtra(EXTRA_PHONE, phone);
		intent.putExtra(EXTRA_CODE, code);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_password_nickname_avatar);

		navBar = (NavigationBar) findViewById(R.id.navBar);
		avatarView = (ImageView) findViewById(R.id.ivAvatar);
		nickNameInput = (EditText) findViewById(R.id.titleEditNickname);
		passwordInput = (EditText) findViewById(R.id.titleEditPassword);

		navBar.getLeftView().setOnClickListener(this);
		avatarView.setOnClickListener(this);
		findViewById(R.id.bnSubmit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivAvatar:
			ActivityAvatarAndNickName.pickAvatar(this);
			break;
		case R.id.bnSubmit:
			submit();
			break;
		case R.id.vgNavbarLeft:
			finish();
			break;
		}
	}

	private void submit() {
		String name = nickNameInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showShort("昵称不能为空");
		} else if (!CommonUtil.isPassword(password)) {
			ToastUtils.showShort("密码格式错误");
		} else {
			ProgressHud.show(this);
			Intent intent = getIntent();
			Services.getRequestHub().register(new RegisterInfo(intent.getStringExtra(EXTRA_PHONE),
					intent.getStringExtra(EXTRA_CODE), name, password), this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityAvatarAndNickName.REQUEST_PICK_AVATAR && resultCode == RESULT_OK
				&& data != null && ActivityAvatarAndNickName.saveAvatar(this, data)) {
			Bitmap bitmap = ImageUtils.decodeFile(Services.getStorageDirs().getAvatarTempPath(), 200);
			avatarChosen = bitmap != null;
			if (avatarChosen) {
				avatarView.setImageBitmap(ImageUtils.processAvatar(bitmap, true));
			}
		}
	}

	/**
	 * Answers the registration and then, when an avatar was chosen, its upload.
	 */
	@Override
	public void onResult(boolean bSucceeded, String msg) {
		// Example: registration succeeds with an avatar chosen, so registered becomes true and the
		// upload is sent with the HUD still shown; its answer then reaches the lines below, which
		// close with RESULT_OK whether it succeeded or not, toasting its message on failure.
		// Without an avatar, a successful registration closes at once.
		if (bSucceeded && !registered && avatarChosen) {
			registered = true;
			Services.getRequestHub().uploadAvatar(Services.getStorageDirs().getAvatarTempPath(), this);
			return;
		}
		ProgressHud.dismiss(this);
		// A failed registration toasts and keeps the screen open, since registered is still false.
		if (!bSucceeded) {
			ToastUtils.showShort(msg);
		}
		if (bSucceeded || registered) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
