/*
 * Wraps a PopupWindow behind a builder. PopupWindowBuilder stores the view, size, animation style
 * and dismiss listener on a private CustomPopWindow, and create() calls build() to make the real
 * PopupWindow from them. The show and dismiss methods act on that PopupWindow, so they must only
 * be called on an instance returned by create(); before that, popupWindow is still null.
 */
package com.belterix.lzxnote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class CustomPopWindow {
    private View contentView;
    private int width;
    private int height;
    /**
     * -1 means no style was set, and build() then keeps the PopupWindow's default animation.
     */
    private int animationStyle = -1;
    private PopupWindow.OnDismissListener onDismissListener;
    private PopupWindow popupWindow;

    private CustomPopWindow() {
    }

    /**
     * The final true makes the window focusable, and giving it a transparent background together
     * with setOutsideTouchable lets a touch outside the window dismiss it.
     */
    private void build() {
        // 0 (or no size given) means wrap content
        popupWindow = new PopupWindow(contentView,
                width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width,
                height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        if (onDismissListener != null) {
            popupWindow.setOnDismissListener(onDismissListener);
        }
    }

    public CustomPopWindow showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
        return this;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class PopupWindowBuilder {
        private final CustomPopWindow window = new CustomPopWindow();

        /**
         * The context argument is neither stored nor used.
         */
        public PopupWindowBuilder(Context context) {
        }

        public PopupWindowBuilder setView(View view) {
            window.contentView = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            window.width = width;
            window.height = height;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            window.animationStyle = animationStyle;
            return this;
        }

        public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener listener) {
            window.onDismissListener = listener;
            return this;
        }

        /**
         * Each call builds a new PopupWindow on the same CustomPopWindow and replaces the one made
         * before.
         */
        public CustomPopWindow create() {
            window.build();
            return window;
        }
    }
}
