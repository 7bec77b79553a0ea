/*
 * Shows the notes of one group in a vertical list and lets the user open, create, rename, share or
 * delete them; the notes are loaded through GroupNotesPresenter using the group id from the
 * fragment arguments. An edit mode swaps the operate bar for an action toolbar and shows a radio
 * button on each row. In edit mode, tapping a row toggles its checked flag instead of opening it,
 * and updateToolbarState enables actions by how many rows are checked. The presenter answers
 * through the GroupNoteContract.View callbacks, which refill the shared data list and redraw the
 * adapter. EventBus is registered in onCreate and unregistered in onDestroy; a save-note event
 * reloads the list, and a successful delete or rename posts an event of its own.
 */
package com.belterix.lzxnote;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belterix.lzxnote.common.BaseFragment;
import com.belterix.lzxnote.event.BaseEvent;
import com.belterix.lzxnote.event.EventConfig;
import com.belterix.lzxnote.group.contract.GroupNoteContract;
import com.belterix.lzxnote.group.presenter.GroupNotesPresenter;
import com.belterix.lzxnote.note.NoteActivity;
import com.belterix.lzxnote.note.NoteItem;
import com.belterix.lzxnote.note.OnChangeListener;
import com.belterix.lzxnote.note.bean.NotesInfo;
import com.belterix.lzxnote.share.FleafShareUtils;
import com.belterix.lzxnote.share.ShareConstants;
import com.belterix.lzxnote.utils.CollectionUtils;
import com.belterix.lzxnote.utils.DateUtils;
import com.belterix.lzxnote.utils.FoxToast;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditNoteFragment extends BaseFragment implements GroupNoteContract.View {
	
	/**
	 * Backing list for the adapter and the only holder of checked state; positions in it match
	 * adapter positions. It is refilled in loadGroupNoteSuccess and trimmed in doDelete.
	 */
	private List<NoteItem> data = new ArrayList<>();
	
	/**
	 * Read by onBindViewHolder and the row click listener to decide between showing radios and
	 * toggling a row, or hiding radios and opening the note.
	 */
	private boolean editMode;
	private View emptyView;
	private RecyclerView recyclerView;
	private NoteAdapter mAdapter;
	/**
	 * Taken from the "key_group_id" argument and null when no arguments were given; passed to
	 * every getGroupNotes call and to NoteActivity.
	 */
	private String groupId;
	
	private GroupNoteContract.Presenter presenter;
	/**
	 * Set on every row tap to the note at the tapped position.
	 */
	private NoteItem curNoteItem;
	private View actionDelete;
	private View actionShare;
	private View actionRename;
	
	private TextView tvDelete,tvShare,tvRename;
	private ImageView ivDelete,ivShare,ivRename;
	
	/**
	 * Looked up only after the rename dialog is shown, and read by that dialog's confirm handler.
	 */
	private EditText input;
	
	
	public boolean isEditMode() {
		return editMode;
	}
	
	/**
	 * 处理返回键
	 * @return
	 */
	public boolean onBackPress() {
		boolean handled = false;
		// Only edit mode consumes the back press: it leaves edit mode and returns true so the host
		// does nothing more; otherwise false lets default handling run.
		if (editMode) {
			setEditModel(false);
			handled = true;
			}
		return handled;
	}
	
	/**
	 * 设置编辑模式
	 * @param inEditModel
	 */
	public void setEditModel(boolean inEditModel) {
	    // In edit mode the action toolbar (delete, rename, share) is shown and the operate bar
	    // (new note, edit) is hidden; leaving edit mode reverses this.
	    toolbar.setVisibility(inEditModel ? View.VISIBLE : View.GONE);
	    operateToolbar.setVisibility(inEditModel ? View.GONE : View.VISIBLE);
	    
		editMode = inEditModel;
		// Leaving edit mode clears every checked flag, so the next entry into edit mode starts
		// with nothing selected.
		if (!editMode) {
			for (NoteItem info : data) {
				info.setChecked(false);
			}
		}
		if (onChangeListener != null) {
			onChangeListener.onEditModeChange(inEditModel);
		}
		// A full redraw is needed because every row's radio visibility depends on editMode.
		mAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * 选中所有条目
	 */
	public void checkAll() {
		for (NoteItem info : data) {
			info.setChecked(true);
		}
		mAdapter.notifyDataSetChanged();
		// Refreshes the toolbar for the new count; for example, with three notes all checked,
		// delete is enabled while share and rename are disabled.
		updateToolbarState();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args!=null){
			groupId = args.getString("key_group_id");
		}
		
		//微信分享
	    wxApi = WXAPIFactory.createWXAPI(AppContext.getInstance(), "YOUR_WECHAT_APP_ID");
    	//将应用的appId注册到微信
	    wxApi.registerApp("YOUR_WECHAT_APP_ID");
	    
	    //QQ分享
	  	mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",getContext());
	  	
	  	// Takes the WeChat and QQ handles created just above, so those must exist before this
	  	// line.
	  	shareUtils = new FleafShareUtils(getActivity(),wxApi,mTencent);
	  	
	  	//微博分享
	  	// 创建微博分享接口实例
	  	shareHandler = new WbShareHandler(getActivity());
	  	// 注册第三方应用到微博客户端
	  	shareHandler.registerApp();
	  	//设置分享时的进度条颜色
	  	shareHandler.setProgressColor(0xff33b5e5);
		
		//注册订阅者
		EventBus.getDefault().register(this);
	}
	
	private OnChangeListener onChangeListener;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host becomes the listener only if it implements OnChangeListener; otherwise the
		// field stays null and the edit-mode and check-count notifications are skipped.
		if(getActivity() instanceof OnChangeListener){
			onChangeListener = (OnChangeListener) getActivity();
			
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(com.belterix.lzxnote.R.layout.edit_note_frag, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The presenter is null until this line, so presenter calls from callbacks depend on the
		// view having been created.
		presenter = new GroupNotesPresenter(this);
		
		emptyView = view.findViewById(com.belterix.lzxnote.R.id.empty);
		recyclerView = (RecyclerView) view.findViewById(com.belterix.lzxnote.R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		
		mAdapter = new NoteAdapter();
		recyclerView.setAdapter(mAdapter);
		
		// Starts the load; the result arrives in loadGroupNoteSuccess or error, and both of them
		// hide the loading dialog shown next.
		presenter.getGroupNotes(groupId);
		showLoadingDialog();
		
		toolbar = view.findViewById(R.id.toolbar);
	    actionDelete = view.findViewById(R.id.delete);
	    actionRename = view.findViewById(R.id.rename);
	    actionShare = view.findViewById(R.id.share);
	    
	    tvDelete = (TextView) view.findViewById(R.id.tv_delete);
	    tvRename = (TextView) view.findViewById(R.id.tv_rename);
	    tvShare = (TextView) view.findViewById(R.id.tv_share);
	    ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
	    ivRename = (ImageView) view.findViewById(R.id.iv_rename);
	    ivShare = (ImageView) view.findViewById(R.id.iv_share);
	    
	    
	    operateToolbar = view.findViewById(R.id.operate_bar);
	    actionNewNote = view.findViewById(R.id.new_note);
	    actionEdit = view.findViewById(R.id.edit);
	    
	    // One listener serves all five buttons and dispatches on the view id.
	    actionShare.setOnClickListener(onEditClickListener);
	    actionRename.setOnClickListener(onEditClickListener);
	    actionDelete.setOnClickListener(onEditClickListener);
	    actionNewNote.setOnClickListener(onEditClickListener);
	    actionEdit .setOnClickListener(onEditClickListener);
	}
	
	private View.OnClickListener onEditClickListener = new View.OnClickListener() {
	    @Override
		public void onClick(View v) {
	    	
	        switch (v.getId()) {
	            // action bar
	            case R.id.delete:
	            	// Delete asks for confirmation only when at least one note is checked; with
	            	// none checked, or with an empty list, the tap does nothing.
	            	boolean ischeck=false;
	            	if (!CollectionUtils.isEmpty(data)) {
	            		for (NoteItem info : data) {
	            			if(info.isChecked()){
	            			    ischeck=true;
	            			}
	            		}
	            		if(ischeck) showWarning();
	            		}
	            	break;
	            case R.id.rename :
					// Opens a rename dialog for each checked note; updateToolbarState enables
					// rename only when exactly one note is checked.
					for (NoteItem info : data) {
						if(info.isChecked()){
							showInputWindow(info);
						}
					}
	    		    break;
	            case R.id.share :
	            	// Shares each checked note with its name as the title and fixed content text;
	            	// share is enabled only when exactly one note is checked.
	            	for (NoteItem info : data) {
	            		if(info.isChecked()){
	            			doShare(v,info.getName(),"教师笔记",info.getId());
	            		}
	            	}
	            	break;
	            case R.id.new_note : 
		            Intent intent = new Intent(getActivity(), NoteActivity.class);
	                Bundle bundle = new Bundle();
	                // Starts NoteActivity with template "1", the group flag and the group id, so
	                // the new note is created inside this group; no note extra is passed.
	                String createTemplateId = "1";
	                bundle.putString("key_create_templite_id", createTemplateId);
	                bundle.putBoolean("key_from_group", true);
	                bundle.putString("key_group_id", groupId);
	                intent.putExtras(bundle);
		            startActivity(intent);
		            break;
		        case R.id.edit : 
		            // Entering edit mode with nothing checked leaves all three actions disabled
		            // until a row is tapped.
		            setEditModel(true);
		            updateToolbarState();
		            break;
	            default:
	                break;
	        }
	    }
	};

	
	private void showWarning() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle("温馨提示")
			.setMessage("你确定要删除选中的笔记吗?")
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {// 删除选中笔记
					// Runs only on confirm; the negative button just dismisses the dialog.
					doDelete();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create();
		dialog.show();
	}
	
	/**
	 * 删除选中笔记
	 */
	private void doDelete() {
		String noteIds = "";
		List<NoteItem> noteList = new ArrayList<>();
		for (NoteItem info : data) {
        	if(info.isChecked()){
        		noteList.add(info);
        	}
        }
		// Joins the checked ids with commas and no trailing comma, so ids 4, 7 and 9 give "4,7,9"
		// and a single checked note gives just its id.
		for (int i=0 ;i<noteList.size();i++) {
			if( i == noteList.size()-1){
				noteIds+=noteList.get(i).getId();
			}else{
				noteIds+=noteList.get(i).getId()+",";
			}
		}
		
		//删除笔记
		presenter.delete(noteIds);
		
        // Checked notes are dropped from the local list right after the request is sent, without
        // waiting for deleteSuccess; setEditModel(false) then clears the remaining checks and
        // redraws. Deleting the last notes shows the empty view, as an empty load does.
        data.removeAll(noteList);
        emptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        //退出编辑
        setEditModel(false);
        mAdapter.notifyDataSetChanged();
	}

	private View toolbar;
	private View operateToolbar;
	
	 //newnote 
	private View actionNewNote;	
	private View actionEdit;
	
	/**
	 * 重命名输入框
	 * @param info
	 */
	public void showInputWindow(final NoteItem info) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.rename)
		.setView(R.layout.dialog_input)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String title = input.getText().toString();
				// Sends the entered text as it stands, empty text included; the new name reaches
				// the list only when renameSuccess reloads the notes.
				presenter.renameNote(info.getId(), title);
				mAdapter.notifyDataSetChanged();
			}
		})
		.setNegativeButton(R.string.cancel, null)
		.create();
		dialog.show();
		
		// The EditText exists only after show() has inflated the dialog content, so this lookup
		// must follow dialog.show().
		input = (EditText) dialog.getWindow().findViewById(R.id.editText);
	}
	
	/**
	 * 更新Toolbar状态
	 */
	private void updateToolbarState() {
	    // Counts the checked notes and reports the count to the host. The actions are then enabled
	    // by count: exactly one enables all three, more than one enables delete only, and zero
	    // enables none. Containers, labels and icons are all toggled so that their enabled styling
	    // matches.
	    int count = 0;
	    for (NoteItem info : data) {
            if(info.isChecked()) count++;
	    }
	    if (onChangeListener != null) {
	        onChangeListener.onCheckedChange(count);
	    }
	    if(count==1){
	    	actionDelete.setEnabled(true);
	    	actionShare.setEnabled(true);
	    	actionRename.setEnabled(true);
	    	tvDelete.setEnabled(true);
	    	tvShare.setEnabled(true);
	    	tvRename.setEnabled(true);
	    	ivDelete.setEnabled(true);
	    	ivShare.setEnabled(true);
	    	ivRename.setEnabled(true);
	    }else if(count>1){
	    	actionDelete.setEnabled(true);
	    	actionShare.setEnabled(false);
	    	actionRename.setEnabled(false);
	    	tvDelete.setEnabled(true);
	    	tvShare.setEnabled(false);
	    	tvRename.setEnabled(false);
	    	ivDelete.setEnabled(true);
	    	ivShare.setEnabled(false);
	    	ivRename.setEnabled(false);
	    }else{
	    	actionDelete.setEnabled(false);
	    	actionShare.setEnabled(false);
	    	actionRename.setEnabled(false);
	    	tvDelete.setEnabled(false);
	    	tvRename.setEnabled(false);
	    	tvShare.setEnabled(false);
	    	ivDelete.setEnabled(false);
	    	ivRename.setEnabled(false);
	    	ivShare.setEnabled(false);
	    }
	}
	
	/**
	 * 改变操作按钮颜色
	 * @param count
	 */
	private void changeOperateTextColor(int count){
		if(count==1){
	    	actionDelete.setEnabled(true);
	    	actionShare.setEnabled(true);
	    	actionRename.setEnabled(true);
	    }else if(count>1){
	    	actionDelete.setEnabled(true);
	    	actionShare.setEnabled(false);
	    	actionRename.setEnabled(false);
	    }else{
	    	actionDelete.setEnabled(false);
	    	actionShare.setEnabled(false);
	    	actionRename.setEnabled(false);
	    }
	}

	/**
	 * Holds the title, date and radio views of one row, looked up once per inflated row.
	 */
	private static class ViewHolder extends RecyclerView.ViewHolder {
		TextView text1,text2;
		RadioButton radio;
		
		private ViewHolder(View itemView) {
			super(itemView);
			text1= (TextView) itemView.findViewById(com.belterix.lzxnote.R.id.title);
			text2 = (TextView) itemView.findViewById(com.belterix.lzxnote.R.id.date);
			radio = (RadioButton) itemView.findViewById(com.belterix.lzxnote.R.id.radio);
		}
	}
	
	/**
	 * 笔记Item点击事件
	 */
	private View.OnClickListener onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
			// The position is read from the row's layout params at click time, so it matches the
			// row's current place in data.
			int position = params.getViewAdapterPosition();
			curNoteItem = data.get(position);

			if (editMode) {
				curNoteItem.setChecked(!curNoteItem.isChecked());
				// Only the tapped row is rebound to show its new radio state.
				mAdapter.notifyItemChanged(params.getViewLayoutPosition());
				updateToolbarState();
			} else {
				Intent intent = new Intent(getActivity(), NoteActivity.class);
				Bundle bundle = new Bundle();
				// Passes the tapped note as the EXTRA_STREAM extra, together with the same
				// template and group extras as a new note, so NoteActivity receives the existing
				// note.
				intent.putExtra(Intent.EXTRA_STREAM, curNoteItem);
				String createTemplateId = "1";
				bundle.putString("key_create_templite_id", createTemplateId);
				bundle.putBoolean("key_from_group", true);
				bundle.putString("key_group_id", groupId);
				intent.putExtras(bundle);

                startActivity(intent);
			}
		}
	};
	
	private class NoteAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getActivity().getLayoutInflater().inflate(com.belterix.lzxnote.R.layout.item_editable_list, parent, false);
            // Every row shares one listener, which works out the tapped note from the view's
            // layout params.
            itemView.setOnClickListener(onItemClickListener);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            NoteItem item = data.get(position);
            holder.text1.setText(item.getName());
            // The note time is in seconds and is multiplied by 1000L as a long to get
            // milliseconds; for example, 60 becomes 60000 before formatting.
            holder.text2.setText(DateUtils.format("yyyy-MM-dd HH:mm:ss", item.getTime()*1000L));
            // The radio only displays state; taps go to the row listener, which toggles the
            // checked flag.
            holder.radio.setClickable(false);
            if (editMode) {
                holder.radio.setVisibility(View.VISIBLE);
                holder.radio.setChecked(item.isChecked());
            } else {
                holder.radio.setVisibility(View.GONE);
            }
            
            holder.text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_note_biaoji, 0, 0, 0);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
	}
	
	@Override
	public void setPresenter(GroupNoteContract.Presenter presenter) {
	}

	@Override
	public void loadGroupNoteSuccess(NotesInfo result) {
		hideLoadingDialog();
		// A null result or null rows leave the current list and empty view untouched; the loading
		// dialog is already hidden at this point.
		if(result==null || result.getRows() == null)return;
		data.clear();
		data.addAll(result.getRows());
		mAdapter.notifyDataSetChanged();
		
		// An empty row list shows the empty view; any rows hide it.
		if(result.getRows().size()==0){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void deleteSuccess() {
		// The list was already trimmed in doDelete, so this only tells the user and posts the
		// operate-success event.
		FoxToast.showToast("删除成功", Toast.LENGTH_SHORT);
		EventBus.getDefault().post(new BaseEvent(EventConfig.TYPE_GROUP_NOTE_OPERATE_SUCCESS));
	}

	@Override
	public void shareSuccess() {
		
	}

	@Override
	public void renameSuccess() {
		EventBus.getDefault().post(new BaseEvent(EventConfig.TYPE_GROUP_NOTE_OPERATE_SUCCESS));
		hideLoadingDialog();
		// Leaves edit mode and reloads the group, so the renamed title comes from the new load.
		setEditModel(false);
		presenter.getGroupNotes(groupId);
	}
	
	@Override
	public void error(String errormsg) {
		// Hides the loading dialog so a failed load or operation does not leave it on screen.
		hideLoadingDialog();
		FoxToast.showException(errormsg, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Built in onCreate from the WeChat and QQ handles; it drives the share panel.
	 */
	private FleafShareUtils shareUtils;
	/** 微信 IWXAPI */
	private IWXAPI wxApi;
	private Tencent mTencent;
	/** 微博 */
	private WbShareHandler shareHandler;
	
	private void doShare(View view,String shareTitle,String shareContent,String noteId){
    	initShare(view,shareTitle,shareContent,noteId);
    }
    
    /**
     * 初始化分享数据
     * @param view
     * @param shareTitle
     * @param shareContent
     * @param noteId
     */
    private void initShare(View view,final String shareTitle, final String shareContent, final String noteId) {
		// The link is built from the note id; getWebpageObj builds the same link again for Weibo.
		String url = ShareConstants.buildShareUrl(noteId);
		String imgPath=ShareConstants.getDefaultLanucherBitmapPath(getActivity());
		shareUtils.doShare(getContext(),view, url, shareTitle, shareContent, imgPath);
		// The listener captures the title, content and id, so when FleafShareUtils calls
		// weiboShare, the Weibo message is sent for this note.
		shareUtils.setListener(new FleafShareUtils.weiboShareListener() {
			@Override
			public void weiboShare() {
				sendMultiMessage(shareTitle,shareContent,noteId);
			}
		});
	}
    
    /**
     * 分享
     * @param shareTitle
     * @param shareContent
     * @param noteId
     */
    private void sendMultiMessage(String shareTitle,String shareContent,String noteId) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = getWebpageObj(shareTitle,shareContent,noteId);
        // 2. 初始化从第三方到微博的消息请求
        shareHandler.shareMessage(weiboMessage, false);
    }
   
    private WebpageObject getWebpageObj(String shareTitle,String shareContent,String noteId) {
        WebpageObject mediaObject = new WebpageObject();
        // Each message gets a fresh GUID as its identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareTitle;
        // The description is fixed text; shareContent is not used by this method.
        mediaObject.description = "教师笔记";
        
        // 设置缩略图
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_default);
        // The thumbnail is decoded from the share_default drawable each time a message is built.
        mediaObject.setThumbImage(bitmap);
        String url = ShareConstants.buildShareUrl(noteId);
        mediaObject.actionUrl = url;
        // The title doubles as the default post text.
        mediaObject.defaultText = shareTitle;
        return mediaObject;
    }
	

	/**
	 * Delivered on the main thread, so the reload and the view updates that follow run there; only
	 * save-note events trigger a reload.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventReceive(BaseEvent event) {
		switch (event.getType()) {
			case EventConfig.TYPE_SAVE_NOTE_SUCCESS:
				presenter.getGroupNotes(groupId);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//解除注册订阅者
		EventBus.getDefault().unregister(this);
		// Unregisters first, so no event can reach the presenter after its tasks are cleared.
		presenter.clearTask();
	}
}
