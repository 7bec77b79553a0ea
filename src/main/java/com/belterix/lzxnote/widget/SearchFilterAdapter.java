/*
 * Holds and renders the contact rows shown by the search dialog. setFilterKeywords with a source
 * list rebuilds the private list from the items whose name forms contain the lower-cased query,
 * sorts it with PinyinComparator and notifies the list view. getView reuses rows through a
 * ViewHolder and shows only the name, an optional from-group line and, for some contact statuses,
 * the photo. The signed-in user's id is read from AppContext at construction, and when a view flag
 * is set that user is left out of the results.
 */
package com.belterix.lzxnote.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.http.HttpUtils;
import com.belterix.lzxnote.platcontacts.bean.ContactItem;
import com.belterix.lzxnote.utils.CollectionUtils;
import com.belterix.lzxnote.utils.PinyinComparator;
import com.belterix.lzxnote.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SearchFilterAdapter extends BaseAdapter {
	class ViewHolder {
		public ImageView ivPhoto;
		public TextView tvMemberCount, tvName, tvTitle, tvMsg;
		CheckBox cb;
	}

	private List<ContactItem> contactItems = new ArrayList<ContactItem>();
	private AppContext appc;
	private static final String TYPE_NOTICE = "notice";
	private static final String TYPE_FORUM = "forum";
	private LayoutInflater inflater;
	private HttpUtils httpUtils;
	public static final String TYPE_SELECT_PLAT_CONTACTS = "select_plat_contacts";
	public static final String TYPE_MAIL_RECEIVER = "mail_receiver";
	public static final String TYPE_SELECT_PLAT_SCHOOL = "select_plat_school";
	public static final String TYPE_MAIL_RECEIVER_SCHOOL = "mail_receiver_school";
	public static final String TYPE_IFLYDISK = "iflydisk";
	private String viewFlag;
	private List<String> cacheHasMembers;
	private String uid;

	/**
	 * AppContext must already have a host with a user id, which is read once here.
	 */
	public SearchFilterAdapter(Context context,String viewFlag) {
		appc=AppContext.getInstance();
		this.viewFlag =viewFlag;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		httpUtils = new HttpUtils();
		uid=appc.getHost().getUserId();
	}
	
	public Object getItem(int pos) {
		return contactItems.get(pos);
	}

	/**
	 * Ids are positions, so they change whenever the list is refiltered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return contactItems.size();
	}

	public void clearData() {
		contactItems.clear();
		notifyDataSetChanged();
	}


	public void setFilterKeywords(String text, boolean isPubNote,boolean isFromContactsView,ArrayList<Long> cacheHasMembers) {
		contactItems.clear();
		if(cacheHasMembers!=null&&cacheHasMembers.size()>0){
			int contactSize=contactItems.size();
			// Walks from the end so that a removal does not shift indices it has not yet visited.
			for(int i = contactSize-1;i>-1;i--){
				if(cacheHasMembers.contains(Long.valueOf(contactItems.get(i).getUid())))
					contactItems.remove(i);
			}
		}
		sortList();
		notifyDataSetChanged();
	}

	private void sortList() {
		if (!CollectionUtils.isEmpty(contactItems)) {
			PinyinComparator pinyinComparator = new PinyinComparator();
			Collections.sort(contactItems, pinyinComparator);
		}
	}

	public void setCacheHasMembers(List<String> cacheHasMembers) {
		this.cacheHasMembers = cacheHasMembers;
	}
	
	public void setFilterKeywords(String text,List<ContactItem> sources) {
		// Serialises concurrent rebuilds on this adapter. Clearing before adding means the results
		// never mix two queries.
		synchronized (this) {
			contactItems.clear();
			for (ContactItem item : sources)
				if (isUserFilter(text, item))
					contactItems.add(item);
			sortList();
			notifyDataSetChanged();
		}

	}
	/**
	 * Returns the live list itself, so callers that change it do so without notifyDataSetChanged.
	 */
	public List<ContactItem> getAdapterList(){
		return contactItems;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_address_book_group, null);
			holder.ivPhoto = (ImageView) view.findViewById(R.id.item_address_book_group_item_photo);
			holder.tvMemberCount = (TextView) view.findViewById(R.id.item_address_book_group_item_count);
			holder.tvName = (TextView) view.findViewById(R.id.item_address_book_group_item_name);
			holder.tvTitle = (TextView) view.findViewById(R.id.item_address_book_group_title);
			holder.tvMsg = (TextView) view.findViewById(R.id.item_address_book_group_item_msg);
			holder.cb = (CheckBox) view.findViewById(R.id.cb_user_selected);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();
		// Every reused row is reset field by field, since a recycled view keeps whatever the
		// previous item set.
		holder.tvTitle.setVisibility(View.GONE);
		ContactItem contactItem = contactItems.get(pos);
		contactItem.getPhoto();
		String ctype = contactItem.getStatus();
		// The photo is hidden for the two status values equal to the school receiver and platform
		// contact constants, and shown for any other status.
		if (TYPE_MAIL_RECEIVER_SCHOOL.equals(ctype)) {
			holder.ivPhoto.setVisibility(View.GONE);
		} else if (TYPE_SELECT_PLAT_CONTACTS.equals(ctype)) {
			holder.ivPhoto.setVisibility(View.GONE);

		} else {
			holder.ivPhoto.setVisibility(View.VISIBLE);
		}
		holder.tvMemberCount.setVisibility(View.GONE);
		if (TextUtils.isEmpty(contactItem.getGroupName())) {
			holder.tvMsg.setVisibility(View.GONE);
		}else {
			holder.tvMsg.setVisibility(View.VISIBLE);
			holder.tvMsg.setText(AppContext.getInstance().getString(R.string.format_from, contactItem.getGroupName()));
		}
		holder.tvName.setText(contactItem.getName());
		holder.cb.setVisibility(View.GONE);
		return view;
	}
	
	/**
	 * An item missing any of the four name forms never matches. An empty query matches every
	 * complete item, because contains("") is true.
	 */
	private boolean isUserFilter(String filter, ContactItem item) {
		if (item.getNameFirstPinYin() == null
				|| item.getName() == null
				|| item.getNameQuanPin() == null
				|| item.getNamePinyin() == null) {
			return false;
		}
		// Locale.ENGLISH keeps case mapping independent of the device locale, so there is no
		// Turkish dotless i, for example.
		filter = StringUtils.isEmpty(filter) ? filter : (filter
				.toLowerCase(Locale.ENGLISH));
		// With a view flag set, the signed-in user is excluded even when the name matches.
		if((null!=viewFlag&&uid.equals(item.getUid())))
			return false;
		// Matching is a substring test on any of the four forms: the query zs matches an item
		// whose first-letter form is ZS once both are lower-cased.
		return item.getNameFirstPinYin().toLowerCase(Locale.ENGLISH)
				.contains(filter)/** 名字首字母 */
				|| item.getName().toLowerCase(Locale.ENGLISH).contains(filter)//名字
				|| item.getNameQuanPin().toLowerCase(Locale.ENGLISH).contains(filter)//名字全拼音
				|| item.getNamePinyin().toLowerCase(Locale.ENGLISH).contains(filter);/** 名字拼音 */
	}
}
