/*
 * Binds the three wheel fields of TimerSetterFragment to their views by id and clears them again;
 * findRequiredView fails with the quoted field name if a view is missing from the layout.
 */
package com.belterix.lzxnote.note;

import android.view.View;

import butterknife.ButterKnife;

import com.belterix.lzxnote.R;
import com.wx.wheelview.widget.WheelView;

/**
 * 分钟，小时设置里面的封装类
 */
public class TimerSetterFragment$$ViewBinder<T extends TimerSetterFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hour, "field 'hour'");
    target.hour = finder.castView(view, R.id.hour, "field 'hour'");
    view = finder.findRequiredView(source, R.id.minute, "field 'minute'");
    target.minute = finder.castView(view, R.id.minute, "field 'minute'");
    view = finder.findRequiredView(source, R.id.second, "field 'second'");
    target.second = finder.castView(view, R.id.second, "field 'second'");
  }

  /**
   * Nulls the fields so the fragment keeps no views after unbinding.
   */
  @Override public void unbind(T target) {
    target.hour = null;
    target.minute = null;
    target.second = null;
  }
}
