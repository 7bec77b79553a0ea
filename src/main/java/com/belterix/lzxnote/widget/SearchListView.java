/*
 * A ListView that puts an inflated search box at the top as its header. Tapping the box does not
 * edit it. Instead, the tap creates a SearchDialog once, hides the host's title through the
 * CooperateTitle listener, and shows the dialog. The dialog gets a handler, and messages sent to
 * it show or hide the title through the same listener. setResultActivity and setTileListener only
 * store values, which are read on later taps and messages.
 */
package com.belterix.lzxnote.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.R;

import java.lang.ref.WeakReference;

public class SearchListView extends ListView{
	
	/**
	 * Message codes the handler switches on: VIEW_STATE_SHOW_TITLE (0) shows the title and
	 * VIEW_STATE_HIDE_TITLE (1) hides it.
	 */
	public final static int VIEW_STATE_SHOW_TITLE = 0;
	public final static int VIEW_STATE_HIDE_TITLE = 1;
	
	private Activity activity;
	private boolean isPubNot;

	private AppContext appc;
	private LayoutInflater inflater;   
	private View searchView;
	private RelativeLayout searchViewLayout;
	private int headerContentOriginalHeight = 0;  
	private int headerContentHeight;  
    
	private EditText etSearch;
    private SearchDialog searchDialog;
    /**
     * Created at field initialisation, so it already exists when init's click listener passes it
     * to the dialog.
     */
    private SearchHandler handler = new SearchHandler(this);
    
    /**
     * Static, and holds the list view only weakly, so queued messages do not keep the view alive.
     */
    static class SearchHandler extends Handler{
    	WeakReference<SearchListView> reference;
    	
    	public SearchHandler(SearchListView mListView) {
    		reference = new WeakReference<SearchListView>(mListView);
		}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		SearchListView mListView = reference.get();
    		switch (msg.what) {
    		case VIEW_STATE_SHOW_TITLE:
    			//显示标题
    			mListView.showTitle();
    			break;
    		case VIEW_STATE_HIDE_TITLE:
    			//隐藏标题
    			mListView.hideTile();
    			break;
    		}
    	}
    }
    
	private CooperateTitle mCooperateTitle;
    
    /**
     * Implemented by the host to toggle its title bar and registered through setTileListener.
     */
    public interface CooperateTitle{
    	void hideTile();
    	void showTitle();
    }
    
	public SearchListView(Context context) {
		super(context);
		init(context);
	}
	
	public SearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	} 

	// 设置应用程序上下文
	public void setApplication(AppContext appc) {
		this.appc = appc;
	}

	private void init(final Context context) {
		inflater = LayoutInflater.from(context);
		searchView = inflater.inflate(R.layout.widget_search, null);  
		// Added from the constructor, so the header is in place before any adapter is set.
		addHeaderView(searchView);  	        
        headerContentOriginalHeight = searchView.getPaddingTop();  
        headerContentHeight = searchView.getMeasuredHeight();  
        
        etSearch = (EditText)searchView.findViewById(R.id.et_search_keyword);
        searchViewLayout = (RelativeLayout)searchView.findViewById(R.id.linear_contactlist_search_box);
        // 搜索框不获取焦点，点击时弹出搜索对话框
        etSearch.setFocusable(false);
        etSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is built on the first tap and reused afterwards; the constructor's
				// context must be an Activity or the cast throws.
				if(searchDialog == null){
					searchDialog = new SearchDialog((Activity)context, handler);
				}
				// The stored activity is forwarded only if setResultActivity was called with true
				// before this tap.
				if(isPubNot){
					searchDialog.setResultActivity(activity , true);
				}
        		
	            //隐藏标题
	            hideTile();
	            
	            searchDialog.show();
			}
		});
	}
	
	/**
	 * 设置搜索结果使用的 Activity
	 */
	public void setResultActivity(Activity activity , boolean isPubNot) {
		this.activity = activity ;
		this.isPubNot = isPubNot;
	}

    public void setTileListener(CooperateTitle mCooperateTitle){
    	this.mCooperateTitle = mCooperateTitle;
    }
	
	private void hideTile(){
		// Does nothing when no listener has been registered.
		if(mCooperateTitle != null)
			mCooperateTitle.hideTile();
	}
	
	private void showTitle(){
		if(mCooperateTitle != null)
			mCooperateTitle.showTitle();
	}

    /**
     * 获取搜索view
     */
    public RelativeLayout getSearchViewLayout() {  
        return searchViewLayout;  
    }
}
