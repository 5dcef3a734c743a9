/*
 * Lists the order types passed in the starting Intent and buys the chapter with the one tapped, in
 * two requests through PayModel: createOrder returns an order id, and confirmOrder with that id
 * completes the purchase. Both requests use PurchaseCallback, which shows a loading dialog while
 * each one runs and a toast on failure; only a confirmed order sets RESULT_OK and finishes the
 * activity. The user's id, phone and source are read from SystemInfo at tap time.
 */
package com.iflytek.ggread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.util.ToastUtil;

import java.util.ArrayList;

/**
 * 购买章节：shows the order types of a fee chapter; choosing one creates the order through PayModel
 * and confirms it. A confirmed order gives the caller RESULT_OK.
 */
public class GuGuPurchaseActivity extends GuGuBaseActivity implements AdapterView.OnItemClickListener {

	private static final String EXTRA_BOOK_ID = "bookId";
	private static final String EXTRA_CHAPTER_INDEX = "chapterIndex";
	private static final String EXTRA_ORDER_TYPES = "orderTypes";

	private final PayModel payModel = new PayModel();
	private String bookId;
	private String chapterIndex;
	private ArrayList<OrderType> orderTypes;

	/**
	 * orderTypes travels as a Serializable extra, so its OrderType elements must be serializable;
	 * chapterIndex is passed as a string.
	 */
	public static void startForResult(Activity activity, int requestCode, String bookId, String chapterIndex,
			ArrayList<OrderType> orderTypes) {
		Intent intent = new Intent(activity, GuGuPurchaseActivity.class);
		intent.putExtra(EXTRA_BOOK_ID, bookId);
		intent.putExtra(EXTRA_CHAPTER_INDEX, chapterIndex);
		intent.putExtra(EXTRA_ORDER_TYPES, orderTypes);
		activity.startActivityForResult(intent, requestCode);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gugu_activity_purchase);
		GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
		titleView.setTitle(R.string.purchase_title);
		titleView.setOnTitleViewClickListener(this);
		bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
		chapterIndex = getIntent().getStringExtra(EXTRA_CHAPTER_INDEX);
		orderTypes = (ArrayList<OrderType>) getIntent().getSerializableExtra(EXTRA_ORDER_TYPES);
		ArrayList<String> items = new ArrayList<String>();
		// The adapter shows each type's description in list order, so a tapped position indexes
		// orderTypes directly.
		for (OrderType type : orderTypes) {
			items.add(type.getDescription());
		}
		ListView listView = (ListView) findViewById(R.id.purchase_order_types);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 1：咕咕阅读 2：咪咕阅读, as the reader chose when it loaded the order types
		final String sourceId = SystemInfo.loginUserIsChinaMobile() ? "2" : "1";
		// The same sourceId goes to both createOrder and confirmOrder.
		payModel.createOrder(sourceId, SystemInfo.pluginUserlID, SystemInfo.getLoginPhone(), bookId, chapterIndex,
				orderTypes.get(position).getType(), new PurchaseCallback() {
					@Override
					public void onResponse(String orderId) {
						// A response without an order id is turned into a failure with the
						// purchase_no_order message, which PurchaseCallback shows as a toast.
						if (orderId == null) {
							onFailure(new GuGuException(getString(R.string.purchase_no_order)));
							return;
						}
						// The confirm step has its own PurchaseCallback, so the dialog shows again
						// and a failure is reported the same way.
						payModel.confirmOrder(sourceId, orderId, new PurchaseCallback() {
							@Override
							public void onResponse(String response) {
								ToastUtil.showToast(R.string.purchase_success);
								setResult(RESULT_OK);
								finish();
							}
						});
					}
				});
	}

	/**
	 * A step of the purchase: the loading dialog while it runs, its failure told to the user.
	 */
	private abstract class PurchaseCallback extends RequestJSONCallback<String> {
		/**
		 * onStart and onFinish wrap each request, so the dialog is shown and hidden once per step.
		 */
		@Override
		public void onStart() {
			showLoadingDialog(R.string.purchase_ordering, false);
		}

		@Override
		public void onFinish() {
			hideLoadingDialog();
		}

		@Override
		public void onFailure(GuGuException e) {
			// The failure's message is inserted into the purchase_failed string.
			ToastUtil.showToast(getString(R.string.purchase_failed, e.getMessage()));
		}
	}
}
