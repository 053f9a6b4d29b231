/*
 * Base activity for a one-field form on layout activity_edit_text. onCreate fixes the order: the
 * subclass's texts, then the view lookup, then those texts are shown, then the subclass's view
 * changes and optional data loading, and only then the click handlers. The navigation bar's left
 * view closes the screen; the submit button hands the trimmed input to the subclass.
 */
package cn.galbelor.ting.ui.myinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.ting.R;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.widget.NavigationBar;

/**
 * One-field input screen: title, input, tip and a submit button. Subclasses set the texts in
 * initTexts, adjust the views in initViews and handle the trimmed input in onSubmit.
 */
public abstract class ActivityInputBase extends BaseActivity implements View.OnClickListener {

    protected String titleText, buttonText, hintText, tipText;
    protected EditText inputEdit;
    protected TextView tipView;

    private NavigationBar navBar;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);

        // initTexts must run before showTexts reads the four text fields, and initViews after
        // findViews, so subclasses can use inputEdit and tipView there and change what showTexts
        // set.
        initTexts();
        findViews();
        showTexts();
        initViews();
        initData();
        navBar.getLeftView().setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void findViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        inputEdit = (EditText) findViewById(R.id.etInput);
        tipView = (TextView) findViewById(R.id.tvDesc);
        submitButton = (Button) findViewById(R.id.bnSubmit);
    }

    private void showTexts() {
        navBar.setLeftTextView(titleText);
        inputEdit.setHint(hintText);
        tipView.setText(tipText);
        submitButton.setText(buttonText);
    }

    protected abstract void initTexts();

    protected abstract void initViews();

    protected void initData() {
    }

    protected abstract void onSubmit(String input);

    protected String getInputText() {
        // Trimmed, so input of only spaces reaches onSubmit as an empty string.
        return inputEdit.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vgNavbarLeft:
                finish();
                break;
            case R.id.bnSubmit:
                onSubmit(getInputText());
                break;
        }
    }
}
