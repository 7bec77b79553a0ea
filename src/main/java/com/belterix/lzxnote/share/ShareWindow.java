/*
 * Bottom-sheet popup that shows the note name and one button for each share target. Each button
 * sends a fixed integer code to the Listener given to setListener. Callers build the window, set
 * the listener and then call showWindow, which fills the screen and slides the inner box up. A tap
 * on the backdrop runs dismissWindow, which slides the box down and closes the window after the
 * animation's length. Share buttons don't close the window themselves.
 */
package com.belterix.lzxnote.share;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belterix.lzxnote.R;

public class ShareWindow extends PopupWindow {

	/**
	 * Codes passed to Listener.share, one for each button.
	 */
	public static final int WX_FRIENDS = 1;
	public static final int WX_TIMELINE = 2;
	public static final int WX_FAVORITE = 3;
	public static final int QQ_FRIENDS = 4;
	public static final int QQ_ZONE = 5;
	public static final int WEIBO = 6;

	/**
	 * ANIMATION_OUT_TIME is both the hide animation's duration and the delay before dismiss, so
	 * the slide ends before the window closes.
	 */
	private static final int ANIMATION_IN_TIME = 300;
	private static final int ANIMATION_OUT_TIME = 300;

	private Activity context;
	private Listener listener;
	private View btn_weixin_friends;
	private View btn_weixin_timeline;
	private View btn_weixin_favorites;
	private View btn_qq;
	private View btn_qqzone;
	private View btn_weibo;
	private TextView btn_cancel;
	private View container;
	private LinearLayout viewBox;
	private TextView tvNoteName;
	private Animation animShow, animHide;

	/**
	 * Receives one of the share codes above when its button is tapped.
	 */
	public interface Listener {
		public void share(int tag);
	}

	public ShareWindow(Activity context, String noteName) {
		this.context = context;

		View shareView = View.inflate(context, R.layout.bottom_share_window, null);
		setFocusable(true);
		setOutsideTouchable(true);
		// PopupWindow needs a background drawable to close on outside touches and the Back key.
		setBackgroundDrawable(new BitmapDrawable());
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		// Filling the parent lets the container view cover the screen and act as a tap-to-close
		// backdrop.
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

		View.OnClickListener dismissAction = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissWindow();
			}
		};

		container = shareView.findViewById(R.id.container);
		container.setOnClickListener(dismissAction);
		viewBox = (LinearLayout) shareView.findViewById(R.id.view_box);

		btn_weixin_friends = shareView.findViewById(R.id.btn_weixin_friends);
		btn_weixin_timeline = shareView.findViewById(R.id.btn_weixin_timeline);
		btn_weixin_favorites = shareView.findViewById(R.id.btn_weixin_favorite);
		btn_qq = shareView.findViewById(R.id.btn_qq);
		btn_qqzone = shareView.findViewById(R.id.btn_qqzone);
		btn_weibo = shareView.findViewById(R.id.btn_weibo);
		btn_cancel = (TextView) shareView.findViewById(R.id.cancel);
		tvNoteName = (TextView) shareView.findViewById(R.id.tv_note_name);
		tvNoteName.setText(noteName);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes at once and skips the slide-out used by dismissWindow.
				ShareWindow.this.dismiss();
			}
		});
		setContentView(shareView);

		btn_weixin_friends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doshare(WX_FRIENDS);
			}
		});
		btn_weixin_timeline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doshare(WX_TIMELINE);
			}
		});
		btn_weixin_favorites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doshare(WX_FAVORITE);
			}
		});
		btn_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doshare(QQ_FRIENDS);
			}
		});
		btn_qqzone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doshare(QQ_ZONE);
			}
		});
		btn_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doshare(WEIBO);
			}
		});
	}

	/**
	 * With no listener set, share taps do nothing.
	 */
	private void doshare(int tag) {
		if (listener != null) {
			listener.share(tag);
		}
	}

	/**
	 * Built once and reused. It moves the box from its laid-out position to one of its own heights
	 * lower, which is off the bottom edge.
	 */
	private Animation getDismissAnim() {
		if (animHide == null) {
			animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f);
			animHide.setDuration(ANIMATION_OUT_TIME);
		}
		return animHide;
	}

	/**
	 * The reverse of the hide animation: it starts one own-height below and ends at the laid-out
	 * position.
	 */
	private Animation getShowAnim() {
		if (animShow == null) {
			animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animShow.setDuration(ANIMATION_IN_TIME);
		}
		return animShow;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * The window is full-size, so CENTER with zero offsets just fills the parent's window before
	 * the box slides in.
	 */
	public void showWindow(View parent) {
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		viewBox.startAnimation(getShowAnim());
	}

	public void dismissWindow() {
		viewBox.startAnimation(getDismissAnim());
		// The hide animation has no end listener, so dismiss is posted after ANIMATION_OUT_TIME to
		// let the slide finish first.
		container.postDelayed(new Runnable() {

			@Override
			public void run() {
				ShareWindow.this.dismiss();
			}
		}, ANIMATION_OUT_TIME);
	}

}
