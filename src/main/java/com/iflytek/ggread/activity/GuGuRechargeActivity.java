/*
 * A recharge is two requests in a row: onClick checks the amount and creates the record, and only
 * when that answer carries a record does it ask for the record's state. Both steps use
 * RechargeCallback, so each one shows the loading dialog while it runs and writes any failure into
 * resultText. The screen finishes only on a paid state. Any other state leaves it open with the
 * unpaid text, so the user can try again.
 */
package com.iflytek.ggread.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.mvp.bean.RechargeRecord;
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.util.ToastUtil;

/**
 * 充值咕点：creates a recharge of the amount entered through PayModel, then asks for its state and
 * shows it. A paid recharge gives the caller RESULT_OK.
 */
public class GuGuRechargeActivity extends GuGuBaseActivity implements View.OnClickListener {

	/** The recharge goes through the phone bill by SMS (the record's port and message). */
	private static final String CARRIER_SMS = "sms";
	private static final String STATE_PAID = "paid";

	/**
	 * One model serves both requests of a recharge.
	 */
	private final PayModel payModel = new PayModel();
	private EditText priceEdit;
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gugu_activity_recharge);
		GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
		titleView.setTitle(R.string.recharge_title);
		titleView.setOnTitleViewClickListener(this);
		priceEdit = (EditText) findViewById(R.id.recharge_price);
		resultText = (TextView) findViewById(R.id.recharge_result);
		findViewById(R.id.recharge_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The amount goes to the server as typed, after trimming. Only an empty field is stopped
		// here, with a toast and no request.
		String price = priceEdit.getText().toString().trim();
		if (TextUtils.isEmpty(price)) {
			ToastUtil.showToast(R.string.recharge_price_empty);
			return;
		}
		payModel.recharge(price, SystemInfo.pluginUserlID, SystemInfo.getLoginPhone(), CARRIER_SMS,
				new RechargeCallback<RechargeRecord>() {
					@Override
					public void onResponse(RechargeRecord record) {
						// An answer with no record goes through the same failure path as a request
						// error, so the user sees the failed text with the no-record message.
						if (record == null) {
							onFailure(new GuGuException(getString(R.string.recharge_no_record)));
							return;
						}
						payModel.queryRechargeState(record.getId(), new RechargeCallback<String>() {
							@Override
							public void onResponse(String state) {
								// Comparing from the constant's side means a null state counts as
								// unpaid.
								if (STATE_PAID.equals(state)) {
									ToastUtil.showToast(R.string.recharge_paid);
									setResult(RESULT_OK);
									finish();
								} else {
									resultText.setText(R.string.recharge_unpaid);
								}
							}
						});
					}
				});
	}

	/**
	 * A step of the recharge: the loading dialog while it runs, its failure shown on the screen.
	 */
	private abstract class RechargeCallback<T> extends RequestJSONCallback<T> {
		@Override
		public void onStart() {
			showLoadingDialog(R.string.recharge_recharging, false);
		}

		@Override
		public void onFinish() {
			hideLoadingDialog();
		}

		@Override
		public void onFailure(GuGuException e) {
			resultText.setText(getString(R.string.recharge_failed, e.getMessage()));
		}
	}
}
