/*
 * Builds the payment result screen in code, fills it with the paid amount and order details, and
 * reports the outcome when the user presses back. initActivity builds the layout for the current
 * orientation, then reads the payment result, card number and a JSON parameter string from the
 * launching intent. populateViews then copies that data into the text views the layout builders
 * stored in fields. On rotation, onConfigurationChanged rebuilds the layout, which replaces those
 * fields, and refills them from the data already held. The back key calls returnResult, which
 * packs the result into a JSON string inside a Bundle and hands it to ResultNotifier.
 */
package com.brivofen.nfc.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.risetek.common.log.Logger;
import com.risetek.common.util.CommonUtils;
import com.risetek.common.util.ResultNotifier;
import com.brivofen.nfc.model.PayResult;
import com.brivofen.nfc.res.DrawableLoader;
import com.brivofen.nfc.ui.widget.CustomAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果页面
 */
public final class PayResultActivity extends BaseActivity {

	/**
	 * This and the other view fields up to doneButton are reassigned each time createLandscapeView
	 * or createPortraitView runs, so they point at the views of the most recently built layout.
	 * populateViews must run after every rebuild, or the new views keep their placeholder text.
	 */
	private TextView amountView;

	private TextView merchantNameView;

	private TextView goodsNameView;

	private TextView orderIdView;

	private TextView transTimeView;

	private Button doneButton;

	/**
	 * Read from the intent extra "PAYRESULT_KEY" in initActivity. It supplies the amount and time
	 * shown on screen and every field that returnResult sends except the card number.
	 */
	private PayResult payResult;

	/**
	 * Parsed from the intent extra "PAYPARAM_KEY". It stays null when parsing throws, and
	 * populateViews then leaves the merchant, goods and order rows empty.
	 */
	private JSONObject payParams;

	/**
	 * Taken from the intent extra "cardNo" and used only by returnResult.
	 */
	private String cardNo;

	private void showErrorDialog(String message) {
		// Drops any dialog already held in the inherited alertDialog field before replacing it, so
		// a second error does not stack a second dialog on top of the first.
		dismissAlertDialog();
		// Single confirm button labelled "确定" with no second button. Both the confirm and cancel
		// listeners receive this activity.
		alertDialog = new CustomAlertDialog(this, message, "确定", null,
				new ErrorDialogConfirmListener(this), null, false);
		alertDialog.setOnCancelListener(new ErrorDialogCancelListener(this));
		alertDialog.show();
	}

	/**
	 * 结果界面横屏
	 */
	private View createLandscapeView() {
		// The landscape layout is a 50dp title bar with a row of two equal panes below it. The
		// left pane shows the success banner and amount over a drawable background. The right pane
		// holds four label/value rows and the done button.
		RelativeLayout view = new RelativeLayout(context);
		view.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		TextView titleTextView = new TextView(context);
		titleTextView.setText("交易详情");
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleTextView.setBackgroundColor(0xff2d3039);
		// The wrapLayout BELOW rule refers to this id, so the two values must stay equal or the
		// panes will overlap the title.
		titleTextView.setId(0x10000023);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				CommonUtils.dip2px(context, 50));
		view.addView(titleTextView, layoutParams);

		LinearLayout wrapLayout = new LinearLayout(context);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places the two panes directly under the title bar and lets them fill the rest of the
		// screen.
		layoutParams.addRule(RelativeLayout.BELOW, 0x10000023);
		wrapLayout.setOrientation(LinearLayout.HORIZONTAL);
		wrapLayout.setLayoutParams(layoutParams);

		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams paneLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Both panes use MATCH_PARENT width with weight 1, so the negative leftover space is split
		// evenly. For a 1000px row, each pane starts at 1000, the leftover is 1000 - 2000 = -1000,
		// and each pane ends at 1000 - 500 = 500px.
		paneLayoutParams.weight = 1;
		layout.setLayoutParams(paneLayoutParams);
		layout.setBackgroundColor(Color.WHITE);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(CommonUtils.dip2px(context, 12),
				CommonUtils.dip2px(context, 22), CommonUtils.dip2px(context, 12),
				CommonUtils.dip2px(context, 22));

		// 是否支付成功
		RelativeLayout tempLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams tempLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		tempLayout.setBackgroundDrawable(DrawableLoader.load(context, 986L, 394L));

		LinearLayout successLayout = new LinearLayout(context);
		successLayout.setGravity(Gravity.CENTER);
		successLayout.setOrientation(LinearLayout.VERTICAL);
		successLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) successLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView description = new TextView(context);
		description.setText("支付成功");
		description.setGravity(Gravity.CENTER);
		description.setTextColor(0xff333333);
		description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		description.setCompoundDrawablesWithIntrinsicBounds(
				DrawableLoader.load(context, 73414L, 1768L),
				null, null, null);
		description.setCompoundDrawablePadding(CommonUtils.dip2px(context, 10));
		successLayout.addView(description, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		amountView = new TextView(context);
		// Placeholder "￥0" shown until populateViews writes the real amount.
		amountView.setText(String.format("￥%d", 0));
		amountView.setGravity(Gravity.CENTER);
		// Keeps the 40sp amount on one line inside the half-width pane.
		amountView.setSingleLine(true);
		amountView.setTextColor(0xffeb4c3d);
		amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
		LinearLayout.LayoutParams amountLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		amountLayoutParams.setMargins(0, CommonUtils.dip2px(context, 15), 0, 0);
		successLayout.addView(amountView, amountLayoutParams);

		tempLayout.addView(successLayout);
		layout.addView(tempLayout, tempLayoutParams);

		wrapLayout.addView(layout);

		// The second pane reuses the same paneLayoutParams object as the first. A change to that
		// object affects both panes, which keeps their equal weights in step.
		layout = new LinearLayout(context);
		layout.setLayoutParams(paneLayoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setPadding(CommonUtils.dip2px(context, 12),
				CommonUtils.dip2px(context, 40),
				CommonUtils.dip2px(context, 12),
				CommonUtils.dip2px(context, 22));
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		// 商户名称
		tempLayout = new RelativeLayout(context);
		// The first row has no top padding and later rows get 10dp, so the rows are spaced apart
		// without a gap above the first one.
		tempLayout.setPadding(CommonUtils.dip2px(context, 10), 0, CommonUtils.dip2px(context, 10),
				0);
		TextView labelTextView = new TextView(context);
		labelTextView.setText("商户名称");
		labelTextView.setGravity(Gravity.CENTER);
		labelTextView.setTextColor(0xff999999);
		labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tempLayout.addView(labelTextView);

		merchantNameView = new TextView(context);
		merchantNameView.setText("");
		merchantNameView.setGravity(Gravity.CENTER);
		merchantNameView.setTextColor(0xff333333);
		merchantNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		merchantNameView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) merchantNameView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The value is aligned to the parent's right edge while the label stays at the left.
		// Because the row is MATCH_PARENT wide, label and value end up at opposite ends of the
		// line.
		tempLayout.addView(merchantNameView);
		contentLayout.addView(tempLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// 商品名称
		tempLayout = new RelativeLayout(context);
		tempLayout.setPadding(CommonUtils.dip2px(context, 10),
				CommonUtils.dip2px(context, 10), CommonUtils.dip2px(context, 10), 0);
		labelTextView = new TextView(context);
		labelTextView.setText("商品名称");
		labelTextView.setGravity(Gravity.CENTER);
		labelTextView.setTextColor(0xff999999);
		labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tempLayout.addView(labelTextView);

		goodsNameView = new TextView(context);
		goodsNameView.setText("");
		goodsNameView.setGravity(Gravity.CENTER);
		goodsNameView.setTextColor(0xff333333);
		goodsNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		goodsNameView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) goodsNameView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tempLayout.addView(goodsNameView);
		contentLayout.addView(tempLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// 商户订单
		tempLayout = new RelativeLayout(context);
		tempLayout.setPadding(CommonUtils.dip2px(context, 10),
				CommonUtils.dip2px(context, 10), CommonUtils.dip2px(context, 10), 0);
		labelTextView = new TextView(context);
		labelTextView.setText("商户订单");
		labelTextView.setGravity(Gravity.CENTER);
		labelTextView.setTextColor(0xff999999);
		labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tempLayout.addView(labelTextView);

		orderIdView = new TextView(context);
		orderIdView.setText("");
		orderIdView.setGravity(Gravity.CENTER);
		orderIdView.setTextColor(0xff333333);
		orderIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		orderIdView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) orderIdView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tempLayout.addView(orderIdView);
		contentLayout.addView(tempLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// 交易时间
		tempLayout = new RelativeLayout(context);
		tempLayout.setPadding(CommonUtils.dip2px(context, 10),
				CommonUtils.dip2px(context, 10), CommonUtils.dip2px(context, 10), 0);
		labelTextView = new TextView(context);
		labelTextView.setText("交易时间");
		labelTextView.setGravity(Gravity.CENTER);
		labelTextView.setTextColor(0xff999999);
		labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tempLayout.addView(labelTextView);

		transTimeView = new TextView(context);
		transTimeView.setText("");
		transTimeView.setGravity(Gravity.CENTER);
		transTimeView.setTextColor(0xff333333);
		transTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		transTimeView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) transTimeView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tempLayout.addView(transTimeView);
		contentLayout.addView(tempLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// 完成按钮
		tempLayout = new RelativeLayout(context);
		doneButton = new Button(context);
		doneButton.setText("完成");
		doneButton.setGravity(Gravity.CENTER);
		doneButton.setTextColor(Color.WHITE);
		doneButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		doneButton.setBackgroundDrawable(DrawableLoader.load(context, 1725L, 351L));
		// The button is 40dp high when CommonUtils.getScreenWidth reports 480 or less, and 50dp
		// otherwise. A reported width of 480 gives 40dp height and a 30dp top margin, while 720
		// gives 50dp and 40dp.
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				CommonUtils.getScreenWidth(context) <= 480 ? CommonUtils.dip2px(context, 40) : CommonUtils.dip2px(context, 50));
		layoutParams.setMargins(0,
				CommonUtils.getScreenWidth(context) <= 480 ? CommonUtils.dip2px(context, 30)
						: CommonUtils.dip2px(context, 40),
				0, 0);
		// Landscape and portrait attach different listener classes to the done button. Each
		// builder sets its own, because the button is recreated on every rebuild.
		doneButton.setOnClickListener(new LandscapeFinishClickListener(this));
		tempLayout.addView(doneButton, layoutParams);
		contentLayout.addView(tempLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		layout.addView(contentLayout);

		wrapLayout.addView(layout);

		view.addView(wrapLayout);

		return view;
	}

	/**
	 * 结果界面竖屏
	 */
	private View createPortraitView() {
		// The portrait layout pins the title to the top and the done button to the bottom. A
		// vertical column between them holds the success banner, the amount block, a divider, four
		// detail rows and a closing divider.
		RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		TextView titleTextView = new TextView(context);
		titleTextView.setText("交易详情");
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleTextView.setBackgroundColor(0xff2d3039);
		// wrapLayout's BELOW rule refers to this id.
		titleTextView.setId(0x10000021);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				CommonUtils.dip2px(context, 50));
		layout.addView(titleTextView, layoutParams);

		doneButton = new Button(context);
		doneButton.setText("完成");
		doneButton.setGravity(Gravity.CENTER);
		doneButton.setTextColor(Color.WHITE);
		doneButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		doneButton.setBackgroundColor(0xffff6307);
		doneButton.setId(0x10000022); // 是该界面一个View的ID
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				CommonUtils.dip2px(context, 50));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(doneButton, layoutParams);
		// Portrait uses its own listener class here, separate from the landscape one.
		doneButton.setOnClickListener(new PortraitFinishClickListener(this));

		LinearLayout wrapLayout = new LinearLayout(context);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, 0x10000021);
		// Together with the BELOW rule, this sizes the column to the space between the title and
		// the bottom-pinned button, so the detail rows never sit underneath the button.
		layoutParams.addRule(RelativeLayout.ABOVE, 0x10000022);
		wrapLayout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(wrapLayout, layoutParams);

		TextView descriptionTextView = new TextView(context);
		descriptionTextView.setText("支付成功");
		// The banner uses gravity CENTER_VERTICAL, unlike the CENTER used in landscape. Icon and
		// text therefore start from the left padding instead of being centered across the width.
		descriptionTextView.setGravity(Gravity.CENTER_VERTICAL);
		descriptionTextView.setTextColor(0xffff6307);
		descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		descriptionTextView.setBackgroundColor(0xffeaeaea);
		descriptionTextView.setCompoundDrawablesWithIntrinsicBounds(
				DrawableLoader.load(context, 73414L, 1768L),
				null, null, null);
		descriptionTextView.setCompoundDrawablePadding(CommonUtils.dip2px(context, 10));
		descriptionTextView.setPadding(CommonUtils.dip2px(context, 20),
				CommonUtils.dip2px(context, 10), CommonUtils.dip2px(context, 20),
				CommonUtils.dip2px(context, 10));
		wrapLayout.addView(descriptionTextView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout amountLayout = new LinearLayout(context);
		amountLayout.setPadding(CommonUtils.dip2px(context, 10),
				CommonUtils.dip2px(context, 30), CommonUtils.dip2px(context, 10),
				CommonUtils.dip2px(context, 30));
		amountLayout.setOrientation(LinearLayout.VERTICAL);
		amountLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView labelTextView = new TextView(context);
		labelTextView.setText("付款金额");
		labelTextView.setGravity(Gravity.CENTER_VERTICAL);
		labelTextView.setTextColor(0xff999999);
		labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

		amountLayout.addView(labelTextView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		amountView = new TextView(context);
		// Same "￥0" placeholder as in landscape; populateViews overwrites it.
		amountView.setText(String.format("￥%d", 0));
		amountView.setGravity(Gravity.CENTER);
		amountView.setTextColor(0xffeb4c3d);
		amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
		amountLayout.addView(amountView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) amountView.getLayoutParams()).topMargin = CommonUtils.dip2px(context, 15);

		wrapLayout.addView(amountLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		View lineView = new View(context);
		// The divider is 2 raw pixels high, not converted with dip2px like its side margins.
		// RelativeLayout's MATCH_PARENT has the same value as the LinearLayout constant, so the
		// width behaves as match-parent.
		lineView.setLayoutParams(new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 2));
		((LinearLayout.LayoutParams) lineView.getLayoutParams()).leftMargin = CommonUtils.dip2px(context, 20);
		((LinearLayout.LayoutParams) lineView.getLayoutParams()).rightMargin = CommonUtils.dip2px(context, 20);
		lineView.setBackgroundColor(0xffeaeaea);
		wrapLayout.addView(lineView);

		LinearLayout detailLayout = new LinearLayout(context);
		detailLayout.setPadding(CommonUtils.dip2px(context, 20),
				CommonUtils.dip2px(context, 20), CommonUtils.dip2px(context, 20),
				CommonUtils.dip2px(context, 20));
		detailLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout tempLayout = new RelativeLayout(context);
		tempLayout.setPadding(CommonUtils.dip2px(context, 10), 0, CommonUtils.dip2px(context, 10),
				0);
		TextView tempTextView = new TextView(context);
		tempTextView.setText("商户名称");
		tempTextView.setGravity(Gravity.CENTER);
		tempTextView.setTextColor(0xff999999);
		// Portrait labels and values use 14sp, compared with 16sp in the landscape rows.
		tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tempLayout.addView(tempTextView);

		merchantNameView = new TextView(context);
		merchantNameView.setText("");
		merchantNameView.setGravity(Gravity.CENTER);
		merchantNameView.setTextColor(0xff333333);
		merchantNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		merchantNameView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) merchantNameView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tempLayout.addView(merchantNameView);
		detailLayout.addView(tempLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		tempLayout = new RelativeLayout(context);
		tempLayout.setPadding(CommonUtils.dip2px(context, 10),
				CommonUtils.dip2px(context, 10), CommonUtils.dip2px(context, 10), 0);
		tempTextView = new TextView(context);
		tempTextView.setText("商品名称");
		tempTextView.setGravity(Gravity.CENTER);
		tempTextView.setTextColor(0xff999999);
		tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tempLayout.addView(tempTextView);

		goodsNameView = new TextView(context);
		goodsNameView.setText("");
		goodsNameView.setGravity(Gravity.CENTER);
		goodsNameView.setTextColor(0xff333333);
		goodsNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		goodsNameView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) goodsNameView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tempLayout.addView(goodsNameView);
		detailLayout.addView(tempLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		tempLayout = new RelativeLayout(context);
		tempLayout.setPadding(CommonUtils.dip2px(context, 10),
				CommonUtils.dip2px(context, 10), CommonUtils.dip2px(context, 10), 0);
		tempTextView = new TextView(context);
		tempTextView.setText("商户订单");
		tempTextView.setGravity(Gravity.CENTER);
		tempTextView.setTextColor(0xff999999);
		tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tempLayout.addView(tempTextView);

		orderIdView = new TextView(context);
		orderIdView.setText("");
		orderIdView.setGravity(Gravity.CENTER);
		orderIdView.setTextColor(0xff333333);
		orderIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		orderIdView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) orderIdView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tempLayout.addView(orderIdView);
		detailLayout.addView(tempLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		tempLayout = new RelativeLayout(context);
		tempLayout.setPadding(CommonUtils.dip2px(context, 10),
				CommonUtils.dip2px(context, 10), CommonUtils.dip2px(context, 10), 0);
		tempTextView = new TextView(context);
		tempTextView.setText("交易时间");
		tempTextView.setGravity(Gravity.CENTER);
		tempTextView.setTextColor(0xff999999);
		tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tempLayout.addView(tempTextView);

		transTimeView = new TextView(context);
		transTimeView.setText("");
		transTimeView.setGravity(Gravity.CENTER);
		transTimeView.setTextColor(0xff333333);
		transTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		transTimeView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) transTimeView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tempLayout.addView(transTimeView);
		detailLayout.addView(tempLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The four detail rows are added as one padded block, so the 20dp padding surrounds the
		// whole block, not each row.
		wrapLayout.addView(detailLayout);

		lineView = new View(context);
		lineView.setLayoutParams(new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 2));
		((LinearLayout.LayoutParams) lineView.getLayoutParams()).leftMargin = CommonUtils.dip2px(context, 20);
		((LinearLayout.LayoutParams) lineView.getLayoutParams()).rightMargin = CommonUtils.dip2px(context, 20);
		lineView.setBackgroundColor(0xffeaeaea);
		wrapLayout.addView(lineView);

		// The root RelativeLayout is returned; the column and button inside it are already wired
		// through the two ids.
		return layout;
	}

	private void populateViews() {
		// Needs payResult set and a layout already built, since it writes into the view fields.
		// The amount is treated as hundredths: a totalAmount of 1234 becomes 12.34f and is shown
		// as "￥12.34", and 5 becomes "￥0.05".
		amountView.setText("￥"
				+ String.format("%.2f", payResult.totalAmount.longValue() / 100f));
		// the parameters are missing when they could not be parsed
		if (payParams != null) {
			// optString returns an empty string for a missing key, so an absent field leaves its
			// row blank.
			merchantNameView.setText(payParams.optString("merchantName"));
			goodsNameView.setText(payParams.optString("goodsName"));
			orderIdView.setText(payParams.optString("outOrderId"));
		}
		// Runs even when payParams is null, so the time and amount are always filled whenever
		// payResult is present.
		transTimeView.setText(CommonUtils.formatTime(payResult.transTime));
	}

	protected View createContentView() {
		View view = null;
		// Chooses the builder from the orientation in the current resource configuration.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			view = createLandscapeView();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			view = createPortraitView();
		}
		return view;
	}

	final void returnResult() {
		// Collects the six payResult fields and the card number into one JSON object. Android's
		// JSONObject.put with a null value removes the key, so a null cardNo or null payResult
		// field is simply absent from the output.
		JSONObject result = new JSONObject();
		try {
			result.put("merchantCode", payResult.merchantCode);
			result.put("transType", payResult.transType);
			result.put("instructCode", payResult.instructCode);
			result.put("outOrderId", payResult.outOrderId);
			result.put("totalAmount", payResult.totalAmount);
			result.put("transTime", payResult.transTime);
			result.put("cardNo", cardNo);
		} catch (JSONException e) {
			// A JSONException is only printed. The Bundle below is still sent, carrying whatever
			// keys were added before the failure.
			e.printStackTrace();
		}

		Bundle bundle = new Bundle();
		// The result string is the literal "success" here, whatever payResult contains. The JSON
		// itself travels as a string under "data".
		bundle.putString("result", "success");
		bundle.putString("data", result.toString());
		bundle.putBoolean("isPay", true);
		bundle.putInt("code", 25);
		// ResultNotifier receives this activity, the code 25 and the Bundle, which also repeats 25
		// under "code".
		ResultNotifier.notifyResult(this, 25, bundle);
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// The base class initialisation runs first, then the layout is built. The view fields must
		// exist before populateViews runs at the end.
		super.initActivity(savedInstanceState);
		setContentView(createContentView());

		if (getIntent() != null) {
			// Both this read and the cardNo read go through getExtras(), while the parameter
			// string uses getStringExtra directly.
			payResult = (PayResult) getIntent().getExtras().getSerializable(
					"PAYRESULT_KEY");
			cardNo = getIntent().getExtras().getString("cardNo");
			try {
				payParams = new JSONObject(getIntent().getStringExtra(
						"PAYPARAM_KEY"));
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse failure the error dialog is shown and payParams stays null. The
				// method then carries on, so the screen still shows the amount and time behind the
				// dialog.
				showErrorDialog("数据格式不正确");
			}
		}
		// Called last so it writes into the views just created by createContentView, using the
		// data read above.
		populateViews();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilds the entire view tree for the new orientation and discards the old views. The
		// intent is not read again; the stored payResult and payParams are reused.
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Logs which orientation branch was taken before the layout is replaced.
			Logger.d("Risetek  [ORIENTATION_LANDSCAPE] ");
			setContentView(createLandscapeView());
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logger.d("Risetek  [ORIENTATION_PORTRAIT] ");
			setContentView(createPortraitView());
		}
		// Refills the freshly built views, which would otherwise show "￥0" and empty rows.
		populateViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down event of a back press is handled here, and returning true
		// consumes it. Repeat events from a held key fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
