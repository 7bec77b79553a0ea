/*
 * Drives a search popup as wide as the screen over a list of contacts. Typing shows the result
 * list and the clear button, and asks the LoadContactsListener to load contacts unless the dialog
 * was opened from the contacts view. Emptying the box clears the adapter and hides the list.
 * SearchFilterAdapter renders the results, and a no-results label follows whether its list is
 * empty after each change. Picking a row closes the dialog and hands the ContactItem to the
 * DialogItemClickListener, which also resets the search if it returns true. Every dismissal, from
 * any path, sends an empty message with what 0 to the supplied handler.
 */
package com.belterix.lzxnote.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.platcontacts.bean.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class SearchDialog {
	private TextView no_result;
	private Dialog searchdialog;
	private EditText et_search;
	private ImageButton ib_clear;
	private ListView searchList;
	private RelativeLayout result_layout;
	private Button btn_cancel;
	private SearchFilterAdapter adapter;
	private Context context;
	private DialogItemClickListener listener;
	private static final String TYPE_PERSON = "person";
	private static final String TYPE_NOTICE = "notice";
	private static final String TYPE_FORUM = "forum";
	private Handler handler;
	private ConfirmDialog forwardDialog;
	private LoadContactsListener loadContactsListener;
	private boolean isPubNot = false;
	private Activity activity;
	private boolean isFromContactsView = false;
	private AppContext appc;
	private String viewFlag;
	private ArrayList<Long> cacheHasMembers;
	public String host;

	/**
	 * The handler must not be null, since every dismissal posts to it. This constructor leaves
	 * viewFlag null, so the adapter keeps the signed-in user in the results.
	 */
	public SearchDialog(Activity activity, Handler handler) {
		this.context = activity;
		this.handler = handler;
		appc=AppContext.getInstance();
		initdialog();
	}
	
	public SearchDialog(Context context, Handler handler,AppContext appc,String viewFlag,ArrayList<Long> cacheHasMembers) {
		this.context = context;
		this.handler = handler;
		this.appc=appc;
		this.viewFlag =viewFlag;
		this.cacheHasMembers=cacheHasMembers;
		initdialog();
	}
	
	/**
	 * Leaves appc and cacheHasMembers null.
	 */
	public SearchDialog(Context context, Handler handler,String viewFlag) {
		this.context = context;
		this.handler = handler;
		this.viewFlag =viewFlag;
		initdialog();
	}
	
	public interface onCheckedContactListener{
		void onChecked(String uname ,String uid);
	}
	
	private onCheckedContactListener monCheckedContactListener = null ;
	public void setOnCheckedContactListener(onCheckedContactListener monCheckedContactListener) {
		this.monCheckedContactListener = monCheckedContactListener;
	}
	
	public void setResultActivity(Activity act,boolean isPubNot) {
		this.activity = act;
		this.isPubNot = isPubNot;
	}

	public void setActivity(Activity activity,boolean isFromContactsView) {
		this.activity = activity;
		this.isFromContactsView = isFromContactsView;
	}

	public void dismiss() {
		if (searchdialog != null) {
			searchdialog.dismiss();
		}
	}

	/**
	 * Setting empty text also fires the watcher's empty branch, so the adapter is cleared there as
	 * well as here.
	 */
	public void clearData() {
		et_search.setText("");
		ib_clear.setVisibility(View.GONE);
		if (adapter != null)
			adapter.clearData();

	}

	public void show() {
		if (searchdialog != null)
			searchdialog.show();
	}

	public void setLoadContactsListener(LoadContactsListener loadContactsListener) {
		this.loadContactsListener = loadContactsListener;
	}

	public SearchFilterAdapter getSearchAdapter() {
		return adapter;
	}

	public List<ContactItem> getSources() {
		return null;
	}

	public void setOnItemClickListener(DialogItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds the dialog once per instance, and show and dismiss reuse it.
	 */
	@SuppressWarnings("deprecation")
	private void initdialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_search,null);
		searchdialog = new Dialog(context, R.style.dialog);
		searchdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		searchdialog.setContentView(view);
		searchdialog.setCanceledOnTouchOutside(true);
		Window win = searchdialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setWindowAnimations(R.style.seacherAnimation);
		// Asks for the keyboard to show whenever the window takes focus, so typing can start at
		// once.
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		et_search = (EditText) view.findViewById(R.id.et_search_keyword);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel_search);
		ib_clear = (ImageButton) view.findViewById(R.id.ib_clear_text);
		searchList = (ListView) view.findViewById(R.id.searchList);
		no_result = (TextView) view.findViewById(R.id.no_result);
		result_layout = (RelativeLayout) view.findViewById(R.id.result_layout);
		// Runs for every kind of dismissal alike: buttons, the back key, a touch outside and item
		// clicks.
		searchdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				SearchDialog.this.handler.sendEmptyMessage(0);
			}
		});

		searchdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returns false even for back, so the dialog's own back handling still runs after
				// the clear. The listener is called for both the press and the release, so the
				// clear and dismiss may run twice.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					clearData();
					dismiss();
				}
				return false;
			}
		});

		btn_cancel.setVisibility(View.VISIBLE);
		ib_clear.setOnClickListener(clickListener);
		btn_cancel.setOnClickListener(clickListener);
		result_layout.setOnClickListener(clickListener);
		// The adapter is created before the watcher is added, and afterTextChanged relies on this
		// when it reads the adapter list.
		adapter=new SearchFilterAdapter(context, viewFlag);
		searchList.setAdapter(adapter);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (s.length() > 0) {
					// isFromContactsView, which setActivity sets, suppresses the load request.
					if (null != loadContactsListener&&!isFromContactsView) 
						loadContactsListener.onLoadContactsListener();
					searchList.setVisibility(View.VISIBLE);
					ib_clear.setVisibility(View.VISIBLE);
					if (null != getSources())
							adapter.setFilterKeywords(s.toString(), getSources());
				} else {
					ib_clear.setVisibility(View.GONE);
					if (adapter != null)
						adapter.clearData();
					if (searchList.isShown())
						searchList.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			// Runs after onTextChanged, so the adapter list already reflects the new text. An
			// empty list shows the no-results label.
			@Override
			public void afterTextChanged(Editable s) {
				if (adapter.getAdapterList().size() == 0) {
					no_result.setVisibility(View.VISIBLE);
				} else {
					no_result.setVisibility(View.GONE);
				}
				// An empty box never shows the label, even though its list is empty.
				if(s.toString()!=null&&s.toString().length()==0){
					no_result.setVisibility(View.GONE);
				}
			}
		});

		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the adapter's live list. Dismissal comes first, so the handler
				// is notified even if the listener returns false.
				if (adapter != null&& adapter.getAdapterList().size() > 0) {
					dismiss();
					ContactItem contactItem=adapter.getAdapterList().get(position);
					if(null!=listener&&listener.onItemClickListener(parent,contactItem)){
						clearData();
					}
				}
			}
		});

		// The width has to be applied through setAttributes for the window to pick it up.
		lp.width = getWidth();
		win.setAttributes(lp);
	}

	/**
	 * Returns the full display width in pixels, read from the deprecated getDefaultDisplay
	 * metrics.
	 */
	@SuppressWarnings("deprecation")
	private int getWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public interface DialogItemClickListener {
		public boolean onItemClickListener(AdapterView<?> parent, ContactItem item);
	}

	public interface LoadContactsListener {
		public void onLoadContactsListener();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// Dismisses only when no results are listed and the label is hidden, that is, when the
			// box is empty. With text and no match the label shows, so the tap is ignored.
			case R.id.result_layout:
				if (null != adapter&& adapter.getAdapterList().size() == 0) {
					if (!no_result.isShown()) {
						clearData();
						dismiss();
						break;
					}
				}
				break;
			case R.id.ib_clear_text:
				// Relies on the text watcher to hide the clear button and empty the adapter.
				et_search.setText("");
				break;
			case R.id.btn_cancel_search:
				clearData();
				dismiss();
				break;
			}
		}
	};
	

}
