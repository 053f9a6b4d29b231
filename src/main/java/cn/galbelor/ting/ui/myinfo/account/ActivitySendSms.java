/*
 * Opens the system messaging app from a screen that holds a phone number passed in by extra.
 * onCreate reads the number and wires the back and send buttons. A send tap builds an
 * ACTION_SENDTO intent addressed to that number with a preset message body, and the back button
 * simply finishes.
 */
package cn.galbelor.ting.ui.myinfo.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.galbelor.ting.R;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.widget.NavigationBar;

/**
 * 发送短信
 */
public class ActivitySendSms extends BaseActivity implements View.OnClickListener {

	private static final String EXTRA_PHONE = "phone";

	private NavigationBar navBar;
	private FrameLayout contentContainer;
	private Button sendButton;
	private String phone;

	public static void start(Activity activity, String phone) {
		Intent intent = new Intent(activity, ActivitySendSms.class);
		intent.putExtra(EXTRA_PHONE, phone);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_shangxing_message);
		
		readPhone();
		bindViews();
		bindListeners();
	}

	private void readPhone() {
		// getExtras is called directly, so the screen expects start to have been used to launch
		// it.
		phone = getIntent().getExtras().getString(EXTRA_PHONE);
	}

	private void bindViews() {
		navBar = (NavigationBar) findViewById(R.id.navBar);
		sendButton = (Button) findViewById(R.id.bnSend);
	}

	private void bindListeners() {
		navBar.getLeftView().setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vgNavbarLeft:
			finish();
			break;
		case R.id.bnSend:
			sendSms();
			break;
		}
	}

	private void sendSms() {
		// The smsto scheme with ACTION_SENDTO makes only messaging apps match, with the recipient
		// taken from the URI.
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		// Messaging apps read the sms_body extra as the prefilled text, so the user sees this
		// fixed body ready to send.
		smsIntent.putExtra("sms_body", "102");
		startActivity(smsIntent);
	}
}
