/*
 * Builds a themed, title-less confirmation dialog from one layout holding a title, scrollable
 * content text, an optional input field, an optional icon row and two buttons that stay hidden
 * until a click listener is attached. The public constructors fill in the title and content. The
 * chained setters then configure the buttons and return the dialog, so calls can be strung
 * together before show(). Both button handlers close the dialog through hide(), which fully
 * dismisses it. They then call the caller's listener with this dialog and VIEW_STATE_DATA_FLUSHED
 * as the which value. An optional display listener is told when the dialog shows, when it hides
 * and again when it stops.
 */
package com.belterix.lzxnote.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.utils.UIhelper;

public class ConfirmDialog extends Dialog {

	private RelativeLayout llDialog;
	private TextView tvTitle;
	private Button btnNegative;
	private Button btnPositive;
	private TextView tvContent;
	private Context context;
	
	private EditText etMessage;
	private LinearLayout hasIconLayout;
	private ImageView imgIcon;
	private TextView tvDesc;
	
	private OnDialogDisplayListener onDialogDisplayListener;
	
	/**
	 * Only the positive button checks this flag. Once setDismissDisable clears it, nothing in this
	 * class sets it back, and the negative button still always closes the dialog.
	 */
	private boolean dimissEnable = true;
	
	/**
	 * Inflates the layout and looks up every view, so each public constructor passes through here
	 * before it touches a view field.
	 */
	private ConfirmDialog(Context context) {
		super(context, R.style.FoxDialog);
		
		this.context = context;
		
		setCanceledOnTouchOutside(true);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_listview);
		llDialog = (RelativeLayout)findViewById(R.id.dialog);
		tvTitle = (TextView)findViewById(R.id.dialog_title);
		btnNegative = (Button)findViewById(R.id.dialog_button_negative);
		btnPositive = (Button)findViewById(R.id.dialog_button_positive);
		tvContent = (TextView)findViewById(R.id.dialog_content);
		// Lets long content scroll inside the text view instead of growing the dialog past the
		// screen.
		tvContent.setMovementMethod(new ScrollingMovementMethod());
		etMessage=(EditText)findViewById(R.id.dialog_et);
		hasIconLayout=(LinearLayout)findViewById(R.id.has_icon_layout);
		imgIcon=(ImageView)findViewById(R.id.img_icon);
		tvDesc=(TextView)findViewById(R.id.tv_desc);

		int width = context.getResources().getDimensionPixelSize(
				R.dimen.padding_large);
		// Leaves padding_large free on each side: for example, a 1080 px screen with a 40 px
		// dimension gives a dialog 1000 px wide.
		width = UIhelper.getScreenWidth() - width * 2;
       
		// FrameLayout params match the dialog's content frame, which holds the root view, and the
		// height follows the content.
		FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
		llDialog.setLayoutParams(para);
		// The buttons start hidden and appear only when their click listener setter runs.
		btnPositive.setVisibility(View.GONE);
		btnNegative.setVisibility(View.GONE);
		tvContent.setVisibility(View.VISIBLE);
	}
	
	public void setContentGravity(int gravity){
		tvContent.setGravity(gravity);
	}

	public ConfirmDialog(Context context,
			int titleId, int descId) {
		this(context, context.getString(titleId), context.getString(descId));
	}
	
	
	public ConfirmDialog(Context context,String title, String content){
		this(context);
		tvTitle.setText(title);
		tvContent.setText(content);
	}
	
	/**
	 * Unlike the one-argument constructor, this sets no content view, so every view field stays
	 * null here.
	 */
	private ConfirmDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	private ConfirmDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	/**
	 * Makes the button visible and replaces any earlier handler. Passing a null listener still
	 * leaves a button that just closes the dialog.
	 */
	public ConfirmDialog setOnPositiveButtonClickListener(final DialogInterface.OnClickListener onPositiveButtonClickListener) {
		btnPositive.setVisibility(View.VISIBLE);
		btnPositive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(dimissEnable){
							hide();
						}
						if (onPositiveButtonClickListener != null) {
							onPositiveButtonClickListener.onClick(
									ConfirmDialog.this, VIEW_STATE_DATA_FLUSHED);
						}
					}
				});
		return this;
	}
	
	public void setDismissDisable(){
		dimissEnable = false;
	}

	/**
	 * Works like the positive setter, except that it closes the dialog even after
	 * setDismissDisable.
	 */
	public ConfirmDialog setOnNegativeButtonClickListener(final DialogInterface.OnClickListener onNegativeButtonClickListener) {
			btnNegative.setVisibility(View.VISIBLE);
			btnNegative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hide();
							if (onNegativeButtonClickListener != null) {
								onNegativeButtonClickListener.onClick(
										ConfirmDialog.this, VIEW_STATE_DATA_FLUSHED);
							}
						}
					});
		return this;
	}

	public ConfirmDialog setPositiveButtonText(int textId) {
		return setPositiveButtonText(context.getString(textId));
	}

	public ConfirmDialog setPositiveButtonText(String text) {
		if (btnPositive != null) {
			btnPositive.setText(text);
		}
		return this;
	}

	public ConfirmDialog setNegativeButtonText(int textId) {
		if (btnNegative != null) {
			btnNegative.setText(context.getString(textId));
		}
		return this;
	}

	public ConfirmDialog setNegativeButtonText(String text) {
		if (btnNegative != null) {
			btnNegative.setText(text);
		}
		return this;
	}


	/**
	 * Both buttons pass this as the which argument, so a listener shared by both buttons cannot
	 * tell them apart by it.
	 */
	public static final int VIEW_STATE_DATA_FLUSHED = 0;

	public void setContent(String msg) {
		if (tvContent != null) {
			tvContent.setVisibility(View.VISIBLE);
			tvContent.setText(msg);
		}
	}


	/**
	 * Notifies the display listener, then fully dismisses the dialog. Because dismissal stops the
	 * dialog, onStop below calls onDialogHide a second time.
	 */
	@Override
	public void hide() {
		if(onDialogDisplayListener!=null){
			onDialogDisplayListener.onDialogHide();
		}
		super.dismiss();
	}


	/**
	 * The listener runs before the window appears.
	 */
	@Override
	public void show() {
		if(onDialogDisplayListener!=null){
			onDialogDisplayListener.onDialogShow();
		}
		super.show();
	}

	/**
	 * Covers dismissal paths that skip hide(), such as the back key or a touch outside the dialog.
	 */
	@Override
	protected void onStop() {
		if(onDialogDisplayListener!=null){
			onDialogDisplayListener.onDialogHide();
		}
		super.onStop();
	}
	
	public interface OnDialogDisplayListener{
		void onDialogShow();
		void onDialogHide();
	}
	
	public ConfirmDialog setOnDialogDisplayListener(
			OnDialogDisplayListener onDialogDisplayListener){
		this.onDialogDisplayListener = onDialogDisplayListener;
		return this;
	}

	/**
	 * Reveals the input field and returns it so the caller can read or prefill it. getEditView
	 * returns the same field without changing its visibility.
	 */
	public EditText setEditTextVisbile() {
		etMessage.setVisibility(View.VISIBLE);
		return etMessage;
	}
	
	public void setHasIconLayoutVisbile(){
		hasIconLayout.setVisibility(View.VISIBLE);
	}

	public ImageView getIconImageView() {
		return imgIcon;
	}

	public TextView getIconDescription() {
		return tvDesc;
	}

	public void setTextViewContentMinLines(int lines){
			tvContent.setMinLines(lines);
	}
	public void hideContentTextView(){
		tvContent.setVisibility(View.GONE);
	}
	
	public EditText getEditView(){
		return etMessage;
	}

}
