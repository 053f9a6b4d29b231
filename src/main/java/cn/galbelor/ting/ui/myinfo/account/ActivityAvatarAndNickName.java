/*
 * Account screen for the avatar and the name, which also lends its image pick and copy steps to
 * the registration screen through pickAvatar, saveAvatar and REQUEST_PICK_AVATAR. The avatar comes
 * from the account's ImageSource: a ready bitmap is shown at once, otherwise the activity listens
 * and loads it, and the listener is dropped when the source is replaced or the activity is
 * destroyed. A picked image is copied to the avatar temp path and uploaded from there under a
 * progress HUD. The name is reread from the account when the name screen returns RESULT_OK.
 */
package cn.galbelor.ting.ui.myinfo.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.widget.ProgressHud;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.account.Account;
import cn.galbelor.ting.background.account.AvatarUploader.AvatarCallback;
import cn.galbelor.ting.background.image.ImageSource;
import cn.galbelor.ting.background.toast.ToastUtils;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.widget.NavigationBar;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the account's avatar and name. A picked image is uploaded as the new avatar; the name
 * row opens ActivityModifyNickName.
 */
public class ActivityAvatarAndNickName extends BaseActivity implements
		View.OnClickListener, AvatarCallback, ImageSource.Listener {

	/**
	 * Package-visible so ActivityInputPasswordNicknameAvatar can match the picker's result with
	 * the same code.
	 */
	static final int REQUEST_PICK_AVATAR = 1;
	private static final int REQUEST_NICKNAME = 2;

	private NavigationBar navBar;
	private ImageView avatarView;
	private TextView nickNameView;
	private Account account;
	private ImageSource avatarSource;

	public static void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ActivityAvatarAndNickName.class);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the system picker for an image; the result arrives with REQUEST_PICK_AVATAR.
	 */
	static void pickAvatar(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK_AVATAR);
	}

	/**
	 * Copies the picked image to the avatar temp file. Returns false, after a toast, when it
	 * cannot be read or written.
	 */
	static boolean saveAvatar(Activity activity, Intent data) {
		try {
			InputStream in = activity.getContentResolver().openInputStream(data.getData());
			// The same temp file is overwritten on each pick; both upload callers read the image
			// from this path.
			OutputStream out = new FileOutputStream(Services.getStorageDirs().getAvatarTempPath());
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at the end of the stream; each write
			// uses only the len bytes just read.
			for (int len; (len = in.read(buf)) != -1; ) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			ToastUtils.showShort("读取图片失败");
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_avatar_nickname);

		account = Services.getAccount();
		navBar = (NavigationBar) findViewById(R.id.navBar);
		avatarView = (ImageView) findViewById(R.id.ivAvatar);
		nickNameView = (TextView) findViewById(R.id.tvNickName);
		nickNameView.setText(account.getName());
		showAvatar();

		navBar.getLeftView().setOnClickListener(this);
		findViewById(R.id.relaAvatar).setOnClickListener(this);
		findViewById(R.id.relaNickName).setOnClickListener(this);
	}

	private void showAvatar() {
		// Releasing first detaches this listener from the previous source, so a late load of the
		// old avatar no longer reaches onLoaded after an upload.
		releaseAvatar();
		avatarSource = account.getAvatar();
		Bitmap bitmap = avatarSource.getBitmap();
		if (bitmap != null) {
			avatarView.setImageBitmap(bitmap);
		} else {
			// The listener is added before load, so the result is reported even if load finishes
			// at once.
			avatarSource.addListener(this);
			avatarSource.load();
		}
	}

	private void releaseAvatar() {
		if (avatarSource != null) {
			avatarSource.removeListener(this);
			avatarSource = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relaAvatar:
			pickAvatar(this);
			break;
		case R.id.relaNickName:
			ActivityModifyNickName.start(this, account.getName(), REQUEST_NICKNAME);
			break;
		case R.id.vgNavbarLeft:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or name screen ends here and nothing changes.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_NICKNAME) {
			nickNameView.setText(account.getName());
		} else if (requestCode == REQUEST_PICK_AVATAR && data != null && saveAvatar(this, data)) {
			ProgressHud.show(this);
			Services.getRequestHub().uploadAvatar(Services.getStorageDirs().getAvatarTempPath(), this);
		}
	}

	@Override
	public void onResult(boolean bSucceeded, String msg) {
		ProgressHud.dismiss(this);
		if (bSucceeded) {
			ToastUtils.showShort("头像修改成功");
			showAvatar();
		} else {
			ToastUtils.showShort(msg);
		}
	}

	@Override
	public void onLoaded(ImageSource imageSource, boolean success, String errorDesc) {
		// A failed load leaves the view as it was, and errorDesc is not shown.
		if (success) {
			avatarView.setImageBitmap(imageSource.getBitmap());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseAvatar();
	}
}
