/*
 * Shows the account screen, which displays the phone number held by the Account service and links
 * to the phone and password change flows. The phone flow is started for a result so that a
 * RESULT_OK can trigger showPhoneNumber again. The password flow is started without a result
 * because the screen shows nothing that depends on the password.
 */
package cn.galbelor.ting.ui.myinfo.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.account.Account;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.widget.NavigationBar;

public class ActivityMyAccount extends BaseActivity implements 
		View.OnClickListener {

	private NavigationBar navBar;
	private RelativeLayout phoneNumberRow;
	private TextView phoneNumberView;
	private TextView modifyPasswordView;
	/**
	 * Matched in onActivityResult to know when the phone change flow succeeded.
	 */
	private final int REQUEST_MODIFY_PHONE = 25;
	/**
	 * Read once in onCreate; showPhoneNumber reads the phone from this object each time it runs.
	 */
	private Account accountManager;

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, ActivityMyAccount.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		
		// initAccount must run before showPhoneNumber, which uses accountManager, and bindViews
		// before both showPhoneNumber and bindListeners.
		initAccount();
		bindViews();
		showPhoneNumber();
		bindListeners();
	}

	private void initAccount() {
		accountManager = Services.getAccount();
	}

	private void bindViews() {
		navBar = (NavigationBar) findViewById(R.id.navBar);
		phoneNumberRow = (RelativeLayout) findViewById(R.id.relaPhoneNumber);
		phoneNumberView = (TextView) findViewById(R.id.tvPhoneNumber);
		modifyPasswordView = (TextView) findViewById(R.id.tvModifyPassword);
	}

	private void showPhoneNumber() {
		// The phone is read from Account on every call rather than cached on this screen.
		String phone = accountManager.getPhone();
		phoneNumberView.setText(phone);
	}

	private void bindListeners() {
		navBar.getLeftView().setOnClickListener(this);
		phoneNumberRow.setOnClickListener(this);
		modifyPasswordView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relaPhoneNumber:
			ActivityModifyPhoneNumber.start(this, REQUEST_MODIFY_PHONE);
			break;
		case R.id.tvModifyPassword:
			ActivityModifyPassword.start(this);
			break;
		case R.id.vgNavbarLeft:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_MODIFY_PHONE) {
			if(resultCode == RESULT_OK) {
				// Re-reads the phone from Account so the row shows whatever the account holds
				// after the change flow.
				showPhoneNumber();
			}
		}
	}
}
