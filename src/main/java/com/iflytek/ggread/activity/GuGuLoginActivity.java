/*
 * Runs a two-step phone login. onClick checks the phone field for both buttons, asks LoginModel
 * for an SMS code on the code button, and otherwise checks the code field and calls login. login
 * shows a loading dialog while the request runs and reads the userId and token from the response,
 * and saveLogin writes them, with the phone number, into SystemInfo fields and IflySetting. Only a
 * response with both fields finishes the activity with RESULT_OK; any failure shows a toast and
 * leaves the user on the screen.
 */
package com.iflytek.ggread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.mvp.model.LoginModel;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.setting.IflySetting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号登录：the user asks for an SMS code for a phone number and signs in with it. The login is
 * kept in SystemInfo and in IflySetting (where the main screen restores it) and the caller gets
 * RESULT_OK.
 */
public class GuGuLoginActivity extends GuGuBaseActivity implements View.OnClickListener {

	/** loginType of a login by phone number and SMS code. */
	public static final int LOGIN_TYPE_PHONE = 1;

	/**
	 * One model serves both the code request and the login.
	 */
	private final LoginModel loginModel = new LoginModel();
	private EditText phoneEdit;
	private EditText codeEdit;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, GuGuLoginActivity.class));
	}

	public static void startForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, GuGuLoginActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gugu_activity_login);
		GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
		titleView.setTitle(R.string.login_title);
		titleView.setOnTitleViewClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.login_phone);
		codeEdit = (EditText) findViewById(R.id.login_code);
		findViewById(R.id.login_get_code).setOnClickListener(this);
		findViewById(R.id.login_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The phone is checked first on every click, so asking for a code also needs a number.
		String phone = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(R.string.login_phone_empty);
			return;
		}
		// Any other clicked view goes on to the login path, which needs the code as well.
		if (v.getId() == R.id.login_get_code) {
			loginModel.loadSMSCode(phone, new RequestJSONCallback<String>() {
				@Override
				public void onResponse(String response) {
					// A sent code only shows a toast; nothing is stored, and the user types the
					// code in by hand.
					ToastUtil.showToast(R.string.login_code_sent);
				}

				@Override
				public void onFailure(GuGuException e) {
					ToastUtil.showToast(e.getMessage());
				}
			});
			return;
		}
		String code = codeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			ToastUtil.showToast(R.string.login_code_empty);
			return;
		}
		login(phone, code);
	}

	private void login(final String phone, String code) {
		loginModel.login(phone, code, new RequestJSONCallback<String>() {
			@Override
			public void onStart() {
				showLoadingDialog(R.string.login_logging_in, false);
			}

			@Override
			public void onFinish() {
				hideLoadingDialog();
			}

			@Override
			public void onResponse(String response) {
				try {
					// The response must be a JSON object with string userId and token; if either
					// is missing, getString throws, nothing is saved and the user is told the
					// login failed.
					JSONObject user = new JSONObject(response);
					saveLogin(user.getString("userId"), phone, user.getString("token"));
				} catch (JSONException e) {
					ToastUtil.showToast(R.string.login_failed);
					return;
				}
				ToastUtil.showToast(R.string.login_success);
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(GuGuException e) {
				ToastUtil.showToast(e.getMessage());
			}
		});
	}

	private static void saveLogin(String userId, String phone, String token) {
		// SystemInfo serves the running process; the same four values go into IflySetting under
		// matching keys, so they outlive it.
		SystemInfo.pluginUserlID = userId;
		SystemInfo.userAccount = phone;
		SystemInfo.pluginToken = token;
		SystemInfo.loginType = LOGIN_TYPE_PHONE;
		IflySetting setting = IflySetting.getInstance();
		setting.setSetting("pluginUserlID", userId);
		setting.setSetting("userAccount", phone);
		setting.setSetting("pluginToken", token);
		setting.setSetting("loginType", LOGIN_TYPE_PHONE);
	}
}
