/*
 * Connects the fragment's view fields to the views in an inflated layout, and clears them again.
 * bind looks up each resource id in the source and casts the view where the field's type is
 * narrower than View. unbind sets all nine fields back to null, so the fragment holds no views
 * after it is unbound.
 */
package com.belterix.lzxnote.platcontacts.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belterix.lzxnote.R;

public class PlatContactsSelectFragment$$ViewBinder<T extends PlatContactsSelectFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the id is absent. The quoted field
    // description is used only in that failure message.
    view = finder.findRequiredView(source, R.id.header_back, "field 'viewBack'");
    target.viewBack = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'tvOperate'");
    target.tvOperate = finder.castView(view, R.id.header_operate, "field 'tvOperate'");
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = view;
    view = finder.findRequiredView(source, R.id.et_search_keyword, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search_keyword, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.layout_select_school, "field 'layoutSelectSchool'");
    target.layoutSelectSchool = view;
    view = finder.findRequiredView(source, R.id.layout_school_name, "field 'layoutSchoolName'");
    target.layoutSchoolName = view;
    view = finder.findRequiredView(source, R.id.tv_school, "field 'tvSchoolName'");
    target.tvSchoolName = finder.castView(view, R.id.tv_school, "field 'tvSchoolName'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'rv'");
    target.rv = finder.castView(view, R.id.recyclerView, "field 'rv'");
  }

  @Override
  public void unbind(T target) {
    // Every field set in bind is cleared here, so a field added to bind needs a matching line
    // below.
    target.viewBack = null;
    target.titleTv = null;
    target.tvOperate = null;
    target.search = null;
    target.etSearch = null;
    target.layoutSelectSchool = null;
    target.layoutSchoolName = null;
    target.tvSchoolName = null;
    target.rv = null;
  }
}
