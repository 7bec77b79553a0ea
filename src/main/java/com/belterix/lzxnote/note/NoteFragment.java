/*
 * Shows one rich-text note, or starts a new one, and lets the user insert photos, a date stamp and
 * voice recordings, then save, share, move or delete it. Work goes out through two presenters, and
 * their results come back through the contract callbacks. Before editing an existing note, its
 * edit status is fetched; while it is being edited, the note is marked as edited and that mark is
 * renewed on a timer, then cleared on submit or when the view is destroyed. Audio elements switch
 * between `<p>` on the server and placeholder `<img>` in the editor. Remote audio is downloaded,
 * then played through a bound media service in a popup.
 */
package com.belterix.lzxnote.note;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.CustomPopWindow;
import com.belterix.lzxnote.R;
import com.belterix.lzxnote.common.BaseFragment;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.download.DownloadAttachBean;
import com.belterix.lzxnote.download.DownloadFileService;
import com.belterix.lzxnote.event.BaseEvent;
import com.belterix.lzxnote.event.EventConfig;
import com.belterix.lzxnote.note.bean.NoteEditStatusInfo;
import com.belterix.lzxnote.note.bean.TemplateInfo;
import com.belterix.lzxnote.note.contract.NoteEditContract;
import com.belterix.lzxnote.note.contract.NoteOperateContract;
import com.belterix.lzxnote.note.presenter.NoteEditPresenter;
import com.belterix.lzxnote.note.presenter.NoteOperatePresenter;
import com.belterix.lzxnote.note.service.MediaPlayMsgModel;
import com.belterix.lzxnote.note.service.MediaService;
import com.belterix.lzxnote.share.FleafShareUtils;
import com.belterix.lzxnote.share.ShareConstants;
import com.belterix.lzxnote.upload.UploadInfo;
import com.belterix.lzxnote.utils.BitmapUtils;
import com.belterix.lzxnote.utils.DateUtils;
import com.belterix.lzxnote.utils.FileUtils;
import com.belterix.lzxnote.utils.FoxToast;
import com.belterix.lzxnote.utils.StringUtils;
import com.belterix.lzxnote.utils.UIhelper;
import com.luck.picture.lib.model.PictureConfig;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NoteFragment extends BaseFragment implements View.OnClickListener,NoteOperateContract.View,NoteEditContract.View{

    View camera;
    View album;
    View timer;
    View recorder;
    EditText titleEdit;
    RecordLayout recorderLayout;
    RichEditor edit;
    View opeateNote;
    View ivRefresh;
    View ivDelete;
    View ivShare;
    View ivMove;
    TextView tvEdit;
    View toolbar;

    /**
     * Name of the audio attachment most recently asked for by startPlay. DownloadReceiver only
     * reacts to broadcasts whose name matches it, and onDownloadSuccess builds the cached file
     * path from it.
     */
    String attachName = "";

    private InputMethodManager imm;
    private Activity activity;
    private TextView tvCurrentProgress;
    private TextView tvTotalProgress;

    private WbShareHandler shareHandler;
    private IWXAPI wxApi;
    private Tencent mTencent;
    private FleafShareUtils shareUtils;
    private CustomPopWindow mCustomPopWindow;

    AnimationDrawable voiceAnimation;
    DownloadReceiver mReceiver;
    /**
     * The group flags and ids come from the fragment arguments; isGroupChat makes refresh and
     * edit-status calls use groupChatNoteId when there is no item.
     */
    private boolean isGroupChat;
    private String groupChatNoteId;
    private String createTempliteId;
    /**
     * Notebook the note is saved into; onCreate fills it, and the submit path in onClick
     * overwrites it just before doSave.
     */
    private String saveNotebookId;
    private String groupId;
    /**
     * When true, the note is saved with type 1 into the group's notebook, and the operate bar
     * stays hidden.
     */
    private boolean isGroup;

    /**
     * The existing note being viewed; null for a new note or a group-chat note. Many branches test
     * it first, so it decides which id reaches the presenters.
     */
    private NoteItem item;
    private NoteOperateContract.Presenter presenter;
    private NoteEditContract.Presenter editPresenter;
    /**
     * Mirrors the last setEditAble call; onClick uses it to decide whether the edit/submit button
     * asks for the edit status or submits.
     */
    private boolean editAble;
    private Paint mPaint;
    /**
     * 0 before any edit-status check, 1 when the note was found being edited elsewhere, 2 once
     * this fragment marked it as edited; onDestroyView sends the clear-status call only for 2.
     */
    private int currentStatus = 0;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the launch arguments; every field stays null or false when no bundle was passed.
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null){
            item = (NoteItem) bundle.getSerializable(Intent.EXTRA_STREAM);
            createTempliteId = bundle.getString("key_create_templite_id");
            saveNotebookId = bundle.getString("key_save_notebook_id");
            isGroup = bundle.getBoolean("key_from_group", false);
            isGroupChat = bundle.getBoolean("key_from_group_chat", false);
            groupId = bundle.getString("key_group_id");
            groupChatNoteId = bundle.getString("key_group_chat_note_id");
            // A new note with no explicit notebook falls back to the template id as its notebook
            // id; the group check below overrides both with groupId.
            if (StringUtils.isEmpty(saveNotebookId)){
                saveNotebookId = createTempliteId;
            }
            if (isGroup){
                saveNotebookId = groupId;
            }
        }

        // Registered here and unregistered in onDestroyView; onEventReceive needs it for move
        // results and playback progress.
        EventBus.getDefault().register(this);

        // 创建微信分享窗口
        wxApi = WXAPIFactory.createWXAPI(AppContext.getInstance(), "YOUR_WX_APP_ID");
        // The share clients are built once per fragment and handed to FleafShareUtils, which opens
        // the share panel later in initShare.
        wxApi.registerApp("YOUR_WX_APP_ID");
        // 创建qq分享窗口
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getContext());
        shareUtils = new FleafShareUtils(getActivity(), wxApi, mTencent);
        // 创建微博信息窗口
        shareHandler = new WbShareHandler(getActivity());
        // The Weibo handler must be registered before sendMultiMessage can call shareMessage on
        // it.
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xff33b5e5);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and can show or hide the save item.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_note,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // activity is cached for the service binding, broadcast registration and popups;
        // bindService and register both use it, so it must be set first.
        activity = getActivity();
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        bindService();
        register();

        edit = (RichEditor) view.findViewById(R.id.edit);
        // The edit/submit button lives in the host's action-bar custom view, so the host must be
        // an AppCompatActivity whose custom view contains tv_note_submit.
        tvEdit = (TextView) ((AppCompatActivity)getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.tv_note_submit);
        camera = view.findViewById(R.id.camera);
        album = view.findViewById(R.id.album);
        timer = view.findViewById(R.id.timer);
        recorder = view.findViewById(R.id.recorder);
        titleEdit = (EditText) view.findViewById(R.id.title_edit);
        recorderLayout = (RecordLayout) view.findViewById(R.id.recorderLayout);
        toolbar = view.findViewById(R.id.rl_bottom);
        opeateNote = view.findViewById(R.id.rl_operate_note);
        ivRefresh = view.findViewById(R.id.refresh);
        ivDelete = view.findViewById(R.id.delete);
        ivShare = view.findViewById(R.id.share);
        ivMove = view.findViewById(R.id.move);
        // Limits the title to at most 30 characters as it is typed.
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        presenter = new NoteOperatePresenter(this);
        editPresenter = new NoteEditPresenter(this);

        // Only template ids "1", "2" and "3" change the action-bar title; any other id keeps the
        // default.
        if (StringUtils.isNotEmpty(createTempliteId)){
            if (createTempliteId.equals("1")){
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("个人笔记");
            }else if (createTempliteId.equals("2")){
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("会议笔记");
            }else if (createTempliteId.equals("3")){
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("听课笔记");
            }
        }
        initEditor();

        camera.setOnClickListener(this);
        album.setOnClickListener(this);
        timer.setOnClickListener(this);
        recorder.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        ivMove.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        tvEdit.setOnClickListener(this);

        recorderLayout.setCallback(new RecordLayout.Callback() {
            @Override
            public void onFinish(String audioPath, String audioLength) {
                insertRecorder(audioLength,audioPath);
            }
        });
        // Three start modes: an existing note is shown read-only and refreshed from the server, a
        // group-chat note is refreshed by its id with the group-chat flag, and a new note starts
        // empty and editable.
        if (item != null){
            titleEdit.setText(item.getName());
            setEditAble(false);
            presenter.refresh(item.getId(),false);
            showLoadingDialog();
        }else if (isGroupChat){
            setEditAble(false);
            presenter.refresh(groupChatNoteId,true);
            showLoadingDialog();
        }else {
            edit.setPlaceholder("输入内容...");
            opeateNote.setVisibility(View.GONE);
            // Template "1" starts blank; any other template id loads its HTML via
            // loadTemplateSuccess.
            if (StringUtils.isNotEmpty(createTempliteId) && !createTempliteId.equals("1")){
                showLoadingDialog();
                presenter.getTemplate(createTempliteId);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_menu, menu);
        // New note: save menu item visible, edit button hidden. Existing note: edit button
        // visible. Group-chat note: both hidden.
        if (item==null && !isGroupChat){
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(true);
            tvEdit.setVisibility(View.GONE);
        }else if (item != null){
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            tvEdit.setVisibility(View.VISIBLE);
        }else {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            tvEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()){
            case R.id.menu_save:
                // Title is checked before content, so an empty title alone produces the title
                // warning even when the content is also empty.
                if (StringUtils.isNotEmpty(titleEdit.getText().toString()) && StringUtils.isNotEmpty(edit.getHtml())){
                    doSave();
                }else if (StringUtils.isEmpty(titleEdit.getText().toString())){
                    FoxToast.showWarning("请输入笔记标题", Toast.LENGTH_SHORT);
                }else if (StringUtils.isEmpty(edit.getHtml())){
                    FoxToast.showWarning("笔记内容不能为空", Toast.LENGTH_SHORT);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    /**
     * Toggles between read mode and edit mode: the bottom toolbar shows only while editable, and
     * the operate bar shows only while read-only and never for group notes.
     */
    private void setEditAble(boolean able){
        editAble = able;
        titleEdit.setEnabled(able);
        edit.setInputEnabled(able);
        toolbar.setVisibility(editAble ? View.VISIBLE : View.GONE);
        if (isGroup){
            opeateNote.setVisibility(View.GONE);
        }else {
            opeateNote.setVisibility(!editAble ? View.VISIBLE : View.GONE);
        }

    }
    /**
     * Exceptions while hiding the keyboard are printed and swallowed, so a stale window token does
     * not stop the popup from opening.
     */
    private void hideSoftInput(View v){
        if (imm!=null){
            try{
                imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    public void startPlay(String filePath){
        // Remote paths are played from a local cache and downloaded first if needed; any other
        // path is played directly.
        if (filePath.startsWith("http")){
            // Example: a URL ending in "abc123.do" gives attachName "abc123" and the cache file
            // "abc123.mp3" under Constants.buildFilePath().
            String[] segments= filePath.split("/");
            attachName = segments[segments.length - 1];
            attachName = attachName.replace(".do","");
            String cachedPath = Constants.buildFilePath() + attachName + ".mp3";
            // When mService is not yet bound, nothing plays and no popup opens.
            if(FileUtils.isFileExist(cachedPath)){
                if(mService!= null){
                    if(mService.isPlaying()){
                        mService.stop();
                    }
                    mService.playAsync(cachedPath);
                    showPlayWindow();
                }
            }else {
                DownloadAttachBean info = new DownloadAttachBean();
                info.setName(attachName);
                info.setExt_name("mp3");
                info.setDownload_url(filePath);
                Intent intent = new Intent(activity, DownloadFileService.class);
                intent.setAction("com.aspsine.multithreaddownload.demo:action_download");
                intent.putExtra("extra_tag", attachName);
                intent.putExtra(DownloadFileService.EXTRA_APP_INFO, info);
                activity.startService(intent);
            }
        }else {
            if (mService != null) {
                if (mService.isPlaying()) {
                    mService.stop();
                }
                mService.playAsync(filePath);
                showPlayWindow();
            }
        }
    }
    private void initEditor(){

        edit.clearFocusEditor();

        // The editor height is 150 dp; the padding applies 5 dp on every side.
        edit.setEditorHeight(UIhelper.dp2px(150));
        edit.setEditorFontSize(18);
        edit.setEditorFontColor(Color.BLACK);
        edit.setBackgroundColor(Color.TRANSPARENT);
        int padding = UIhelper.dp2px(5);

        edit.setPadding(padding, padding, padding, padding);

        // Paint shared with insertTimer, which sets its style before each drawing step; the text
        // size is 18 pixels, not scaled by density.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setColor(getResources().getColor(R.color.common_title_color));
        mPaint.setTextSize(18);
        mPaint.setStrokeWidth(1);
    }

    private void insertImg(LocalMedia localMedia) {

        // Images are shown at most two fifths of the screen width. Example: on a 1080-pixel screen
        // maxWidth is 432, so a 2000×1500 image becomes 432×324, keeping its aspect ratio.
        final float maxWidth = 2f * UIhelper.getScreenWidth() / 5;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the bounds are decoded, so outWidth and outHeight are filled without loading the
        // pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localMedia.getCompressPath(), opts);

        if (opts.outWidth > maxWidth) { // 如果超过指定大小，则进行压缩
            opts.outHeight = (int) (opts.outHeight * maxWidth / opts.outWidth);
            opts.outWidth = (int) maxWidth;
        }

        // The compressed file is shown, while the original path goes in as the element id;
        // uploadSuccess later finds the element by that id.
        edit.insertFixedImageWithId("file:///"+localMedia.getCompressPath(),localMedia.getPath(),"",opts.outWidth,opts.outHeight);
        // The original file is uploaded under the form key "uploadfile", and its path is passed as
        // the id to match in uploadSuccess; a missing file is shown but never uploaded.
        Map<String, File> files = new HashMap<>();
        File file = new File(localMedia.getPath());
        if (file.exists()){
            files.put("uploadfile",file);
            presenter.uploadImage(AppContext.getInstance().getHost().getUserId(),files,localMedia.getPath());
        }
    }

    private void insertTimer(){
        // The stamp bitmap is 2/14 of the screen width by 1/28 of it, e.g. 154×38 pixels on a
        // 1080-pixel screen (integer division).
        Bitmap bit = Bitmap.createBitmap(2 * UIhelper.getScreenWidth() / 14, UIhelper.getScreenWidth() / 28, Bitmap.Config.RGB_565);
        Canvas newCanvas = new Canvas(bit);
        newCanvas.drawColor(Color.WHITE);
        Paint.FontMetrics fm = mPaint.getFontMetrics();

        int padding = UIhelper.dp2px(2);
        mPaint.setStyle(Paint.Style.STROKE);
        // The border is inset by 2 dp so the stroked rounded rectangle is not clipped at the
        // bitmap edges.
        newCanvas.drawRoundRect(new RectF(padding, padding, bit.getWidth() - padding, bit.getHeight() - padding), 10, 10, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        String dateText = DateUtils.format("yyyy-MM-dd", System.currentTimeMillis());

        // Centers the text horizontally: half the bitmap width minus half the measured text width.
        int startX = (int) (bit.getWidth() / 2 -mPaint.measureText(dateText) / 2.0f);
        // Centers it vertically: ascent is negative, so subtracting half of (descent + ascent)
        // moves the baseline below the middle by the text's visual half-height.
        int startY = (int) (bit.getHeight() / 2 - (fm.descent + fm.ascent) / 2.0f);
        newCanvas.drawText(dateText, startX, startY, mPaint);
        String filePath = FileUtils.buildFilePath() + System.currentTimeMillis();
        BitmapUtils.saveBitmap(bit, filePath);
        // The editor receives the current date and time as text formatted with seconds.
        edit.insertFixedTime(DateUtils.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
    }

    private void insertRecorder(String audioLength,String voicePath){
        // Recordings appear as the default audio image at 240×55 with the local voice path as id;
        // after upload, uploadSuccess replaces that id with the server source.
        edit.insertFixedAudioImage("file:///"+ShareConstants.getDefaultAudioBitmapPath(activity),voicePath,240,55);
        Map<String,File> files = new HashMap<>();
        File file = new File(voicePath);
        if (file.exists()){
            files.put("uploadfile",file);
            presenter.uploadImage(AppContext.getInstance().getHost().getUserId(),files,voicePath);
        }
    }
    private void openCamera(){
        PictureConfig.getInstance().startOpenCamera(getActivity(),callback);
    }

    private void openAlbum(){
        // Caps the album picker at one picture before opening it.
        PictureConfig.getInstance().options.setMaxSelectNum(1);
        PictureConfig.getInstance().openPhoto(getActivity(),callback);
    }

    /**
     * Only the first selected picture is inserted; openAlbum limits the album to one pick.
     */
    PictureConfig.OnSelectResultCallback callback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            //选择多张时调用
            LocalMedia localMedia = resultList.get(0);
            insertImg(localMedia);
        }

        @Override
        public void onSelectSuccess(LocalMedia localMedia) {
            //选择单张时调用
            insertImg(localMedia);
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.camera:
                openCamera();
                break;
            case R.id.album:
                openAlbum();
                break;
            case R.id.timer:
                insertTimer();
                break;
            case R.id.recorder:
                recorderLayout.openRecord();
                break;
            case R.id.refresh:
                showLoadingDialog();
                // Refresh uses the note id when there is one, otherwise the group-chat id with the
                // group-chat flag.
                presenter.refresh(item != null ? item.getId() : groupChatNoteId,isGroupChat);
                break;
            case R.id.delete:
                showDeleteDialog();
                break;
            case R.id.share:
                doShare(v, item.getName(), "教师笔记",item.getId());
                break;
            case R.id.move:
                Intent intent = new Intent(getActivity(),NoteMoveActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_note_submit:
                // In read mode the button first asks the server whether the note is being edited;
                // getEditStatusSuccess decides whether editing starts.
                if (!editAble){
                    if (item != null){
                        showLoadingDialog();
                        editPresenter.getEditStatus(item.getId());
                    }else if (groupChatNoteId != null){
                        showLoadingDialog();
                        editPresenter.getEditStatus(groupChatNoteId);
                    }
                }else {
                    // Submit path. The timer is stopped before status 0 is sent, so a pending
                    // onFinish cannot mark the note as being edited again after the release. A
                    // missing title or content only warns and keeps the editor open.
                    if (StringUtils.isNotEmpty(titleEdit.getText().toString()) && StringUtils.isNotEmpty(edit.getHtml())){
                        tvEdit.setText("编辑");
                        if (isGroup){
                            saveNotebookId = groupId;
                        }else {
                            saveNotebookId = item.getModuleId();
                        }
                        stopTimer();
                        if (item != null){
                            editPresenter.chageEditStatus(item.getId(), 0);
                        }else if (groupChatNoteId != null){
                            editPresenter.chageEditStatus(groupChatNoteId,0);
                        }
                        doSave();
                        setEditAble(false);
                    }else if (StringUtils.isEmpty(titleEdit.getText().toString())){
                        FoxToast.showWarning("请输入笔记标题", Toast.LENGTH_SHORT);
                    }else if (StringUtils.isEmpty(edit.getHtml())){
                        FoxToast.showWarning("笔记内容不能为空", Toast.LENGTH_SHORT);
                    }
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void setPresenter(NoteOperateContract.Presenter presenter) {
    }

    @Override
    public void refreshSuccess(NoteItem item) {
        // Replaces the title and body with the server copy and always returns to read mode,
        // dropping unsaved edits.
        hideLoadingDialog();
        if (item != null){
            titleEdit.setText(item.getName());
            String content = item.getContent();
            if (content != null){
                // Stored audio elements are `<p name="audio">`; they are turned into `<img>` tags
                // showing the default audio image so the editor can display them.
                Document document = Jsoup.parse(content);
                Elements elements = document.getElementsByTag("p");
                if (elements != null && elements.size() > 0){
                    for (Element element : elements) {
                        if (element.attr("name").equals("audio")){
                            element.tagName("img");
                            // Only src, size and style are replaced; the id attribute is kept, and
                            // doSave copies it back into src when saving.
                            element.attr("src", ShareConstants.getDefaultAudioBitmapPath(activity));
                            element.attr("width", "240");
                            element.attr("height", "55");
                            element.attr("style", "");// 将audio的style属性置空
                        }
                    }

                    // The document is serialized again only when at least one `<p>` exists;
                    // otherwise the raw content goes to the editor.
                    content = document.toString();
                }
            }
            edit.setHtml(content);
            setEditAble(false);
            // 刷新笔记时，将底部的编辑栏隐藏
            toolbar.setVisibility(View.GONE);
            if (!isGroup){
                opeateNote.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void deleteSuccess() {
        FoxToast.showToast("删除成功", Toast.LENGTH_SHORT);
        getActivity().finish();
    }

    @Override
    public void shareSuccess() {
    }

    @Override
    public void moveSuccess() {
        FoxToast.showToast("移动成功", Toast.LENGTH_SHORT);
    }

    @Override
    public void uploadSuccess(UploadInfo uploadInfo,String imageId) {
        // Rewrites the editor HTML once an upload finishes: the element whose id equals the local
        // path gets the server source.
        Document document = Jsoup.parse(edit.getHtml());
        Elements elements = document.getElementsByTag("img");
        if (elements != null && elements.size() > 0){
            for (Element element : elements) {
                if (element.attr("id").equals(imageId)){
                    // Audio elements keep the placeholder image as src, so the server source goes
                    // into id, the attribute doSave later copies into src.
                    if (element.attr("name").equals("audio")){
                        element.attr("id",uploadInfo.getSrc());
                    }else {
                        element.attr("src",uploadInfo.getSrc());
                    }
                }
            }
            edit.setHtml(document.toString());
        }

    }

    @Override
    public void saveSuccess() {
        hideLoadingDialog();
        // A new note posts the save event and closes the screen; an existing note stays open. The
        // toast shows in both cases.
        if (item == null){
            EventBus.getDefault().post(new BaseEvent(EventConfig.TYPE_SAVE_NOTE_SUCCESS));
            getActivity().finish();
        }
        FoxToast.showToast("保存成功", Toast.LENGTH_SHORT);
    }

    @Override
    public void loadTemplateSuccess(TemplateInfo tInfo) {
        hideLoadingDialog();
        if (tInfo != null){
            edit.setHtml(tInfo.getTemplate());
        }
    }

    @Override
    public void error(String errorInfo) {
        hideLoadingDialog();
        FoxToast.showException(errorInfo, Toast.LENGTH_SHORT);

    }

    @Override
    public void setEditPresenter(NoteEditContract.Presenter presenter) {
    }

    @Override
    public void chageEditStatusSuccess() {
        Log.d("NoteDebug", "当前状态改进");
    }

    @Override
    public void getEditStatusSuccess(NoteEditStatusInfo info) {
        hideLoadingDialog();
        // Someone else is editing: a warning is shown, currentStatus becomes 1 and the note stays
        // read-only.
        if (info.isIsEdit()){
            FoxToast.showWarning("当前笔记正在其他终端编辑，请稍候重试",Toast.LENGTH_SHORT);
            currentStatus = 1;
        }else {
            // Status 2 means this fragment has marked the note as edited, so onDestroyView must
            // clear the mark.
            currentStatus = 2;
            tvEdit.setText("提交");
            setEditAble(true);
            if (item != null){
                editPresenter.chageEditStatus(item.getId(), 1);
            }else if (groupChatNoteId != null){
                editPresenter.chageEditStatus(groupChatNoteId,1);
            }
            // Starts renewing the status mark while editing continues.
            sendStatus();
        }
    }

    @Override
    public void editError(String errormsg) {
        // A failed status lookup still switches to edit mode, but sets no status mark, does not
        // start the timer and leaves currentStatus unchanged.
        hideLoadingDialog();
        tvEdit.setText("提交");
        setEditAble(true);
    }
    // 编辑期间定时重新上报编辑状态
    private void sendStatus(){
        // Countdown of 50 seconds with 1-second ticks that only log; each onFinish marks the note
        // as edited again and restarts, so the mark is renewed about every 50 seconds until
        // stopTimer.
        cdt = new CountDownTimer(50000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("NoteDebug",""+millisUntilFinished);
            }

            @Override
            public void onFinish() {
                if (item != null){
                    editPresenter.chageEditStatus(item.getId(), 1);
                }else if (groupChatNoteId != null){
                    editPresenter.chageEditStatus(groupChatNoteId,1);
                }
                // start() restarts the same timer, so cdt keeps pointing at the running instance
                // and stopTimer can cancel it.
                start();
                Log.d("NoteDebug", "重新开始啦");
            }
        };
        cdt.start();
    }
    private CountDownTimer cdt;
    /**
     * Cancels and drops the renewal timer; it is safe to call when no timer was started.
     */
    private void stopTimer() {
        if (cdt != null) {
            cdt.cancel();
            cdt = null;
        }
    }
    private void showDeleteDialog(){
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_tips)
                .setMessage(R.string.delete_note_tips)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs only after confirmation; deleteSuccess then closes the
                        // activity.
                        presenter.delete(item.getId());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        dialog.show();
    }
    /**
     * Shows the loading dialog and sends the title and converted HTML; noteId stays null for a new
     * note, and noteType is 1 for group notes, otherwise 0.
     */
    private void doSave(){
        showLoadingDialog();
        String name = titleEdit.getText().toString();
        String html = edit.getHtml();
        String noteId = null;
        if (item != null){
            noteId = item.getId();
        }
        int noteType = 0;
        if (isGroup){
            noteType = 1;
        }
        // Reverses the refresh conversion: audio `<img>` elements become `<p>` again, with src
        // taken from the id, which holds the uploaded source.
        Document document = Jsoup.parse(html);
        Elements elements = document.getElementsByTag("img");
        if (elements != null && elements.size() > 0){
            for (Element element : elements) {
                if (element.attr("name").equals("audio")){
                    element.tagName("p");
                    element.attr("src",element.attr("id"));
                }
            }
            html = document.toString();
        }

        // Jsoup wraps the output in html, head and body tags; they are removed. Example:
        // "<html><head></head><body>x</body></html>" becomes "x".
        if (html.startsWith("<html>")){
            // The closing tags are cut at their last occurrence, so closing tags inside the body
            // text stay intact.
            html = html.replaceFirst("<html>", "").replaceFirst("<head></head>","").replaceFirst("<body>","");
            int lastHtml = html.lastIndexOf("</html>");
            html = html.substring(0, lastHtml);
            int lastbody = html.lastIndexOf("</body>");
            html = html.substring(0,lastbody);
        }
        Log.d("NoteDebug", html + "");
        presenter.saveNote(saveNotebookId,name,html,noteType,noteId);
    }
    private void doShare(View view, String title, String content,String noteId){
        initShare(view, title, content,noteId);
    }

    /**
     * Builds the share link from the note id and opens the share panel with the default launcher
     * image as picture; the Weibo listener sends a separate web-page message when FleafShareUtils
     * calls it.
     */
    private void initShare(View view, final String title, final String content,final String noteId){
        String url = ShareConstants.buildShareUrl(noteId);
        String defaultPicPath = ShareConstants.getDefaultLanucherBitmapPath(getActivity());
        shareUtils.doShare(getContext(), view, url, title, content, defaultPicPath);
        shareUtils.setListener(new FleafShareUtils.weiboShareListener() {
            @Override
            public void weiboShare() {
                sendMultiMessage(title,content,noteId);
            }
        });
    }


    private void sendMultiMessage(String title,String content,String noteId) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = getWebpageObj(title,content,noteId);
        shareHandler.shareMessage(weiboMessage, false);
    }

    private WebpageObject getWebpageObj(String title,String content,String noteId) {
        WebpageObject mediaObject = new WebpageObject();
        // Each message gets a fresh GUID as its identifier; the thumbnail comes from the
        // share_default drawable, and the link matches the one the panel uses.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = "教师笔记";
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_default);
        mediaObject.setThumbImage(bitmap);
        String url = ShareConstants.buildShareUrl(noteId);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = title;
        return mediaObject;
    }

    /**
     * 注册下载广播
     */
    private void register() {
        // Local broadcasts only; unRegister removes this same receiver instance in onDestroyView.
        mReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.aspsine.multithreaddownload.demo:action_download_broad_cast");
        LocalBroadcastManager.getInstance(activity).registerReceiver(mReceiver, intentFilter);
    }
    /**
     * 取消注册下载广播
     */
    private void unRegister() {
        // Does nothing when register never ran.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mReceiver);
        }
    }
    /**
     *广播接收者
     */
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.aspsine.multithreaddownload.demo:action_download_broad_cast")) {
                DownloadAttachBean tmpInfo = (DownloadAttachBean) intent.getSerializableExtra(DownloadFileService.EXTRA_APP_INFO);
                // Broadcasts for any other attachment are ignored, so only the most recent
                // startPlay request triggers playback.
                if (tmpInfo != null && tmpInfo.getName().equals(attachName)) {
                    int status = tmpInfo.getStatus();
                    // Status 6 is handled as success and status 5 as failure; every other status
                    // is ignored.
                    switch (status) {
                        case 6:
                            onDownloadSuccess();
                            break;
                        case 5:
                            onDownloadFail();
                            break;

                    }
                }
            }
        }
    }
    /**
     * 成功下载的操作
     */
    private void onDownloadSuccess() {
        // Rebuilds the same cache path as startPlay, from attachName plus ".mp3".
        String filePath = Constants.buildFilePath() + attachName + ".mp3";
        if(FileUtils.isFileExist(filePath)){
            try{
                if(mService!= null){
                    if(mService.isPlaying()){
                        mService.stop();
                    }
                    mService.playAsync(filePath);
                    showPlayWindow();
                }
            }catch (ActivityNotFoundException e){
                FoxToast.showWarning("打开文件失败",Toast.LENGTH_SHORT);
                hidePlayWindow();
            }
        }
    }
    /**
     * 下载失败的操作
     */
    private void onDownloadFail() {
        FoxToast.showToast("语音下载失败", Toast.LENGTH_SHORT);
    }

    /**
     * mService is set only while connected; every playback path checks it for null before use.
     */
    private MediaService.MediaBinder binder;
    protected MediaService mService;
    private boolean isBindMediaService = false;
    /**
     * Connection callbacks update the bound flag and service reference; a disconnect clears
     * mService so startPlay skips playback.
     */
    private ServiceConnection conn_media = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (MediaService.MediaBinder) service;
            mService = binder.getService();
            isBindMediaService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBindMediaService = false;
            mService = null;
        }
    };
    private void bindService() {
        Intent intent = new Intent(activity, MediaService.class);
        if (!isBindMediaService) {
            activity.bindService(intent, conn_media, Context.BIND_AUTO_CREATE);
            // The flag is set immediately after requesting the bind, before onServiceConnected, so
            // a second call does not bind twice.
            isBindMediaService = true;
        }
    }
    private void unbindService() {
        if (isBindMediaService) {
            // Playback is stopped before unbinding.
            if (mService != null && mService.isPlaying()) {
                mService.stop();
            }
            activity.unbindService(conn_media);
            isBindMediaService = false;
        }
    }
    /**
     * Hides the keyboard, then shows a full-screen popup with an animated play icon and progress
     * labels, which onEventReceive updates through the two progress fields.
     */
    private void showPlayWindow(){
        hideSoftInput(activity.getWindow().getDecorView());
        View viewContent = LayoutInflater.from(getContext()).inflate(R.layout.layout_voice_pop,null);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(getContext())
                .setView(viewContent)
                .size(UIhelper.getScreenWidth(), UIhelper.getScreenHeight())
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Any dismissal, by the root tap, hidePlayWindow or otherwise, stops
                        // playback.
                        mService.stop();
                    }
                })
                .create();
        View viewRoot = viewContent.findViewById(R.id.root);
        final ImageView ivVoice = (ImageView) viewContent.findViewById(R.id.iv_voice_paly);
        final ImageView ivVoicePause = (ImageView) viewContent.findViewById(R.id.iv_voice_pause);
        final TextView tvPlayStatus = (TextView) viewContent.findViewById(R.id.tv_play_status);
        tvCurrentProgress = (TextView) viewContent.findViewById(R.id.tv_current_progress);
        tvTotalProgress = (TextView) viewContent.findViewById(R.id.tv_total_progress);

        // The play icon's background must be an AnimationDrawable, or this cast fails.
        voiceAnimation = (AnimationDrawable) ivVoice.getBackground();
        voiceAnimation.start();

        // Tapping anywhere on the popup root closes it.
        viewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePlayWindow();
            }
        });
        // The playing icon pauses and switches to the paused icon.
        ivVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mService.pause();
                ivVoice.setVisibility(View.GONE);
                ivVoicePause.setVisibility(View.VISIBLE);
                tvPlayStatus.setText("暂停播放");
            }
        });
        ivVoicePause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If playback is still running, this only pauses and leaves the icons unchanged;
                // otherwise it resumes and switches back to the playing icon.
                if (mService.isPlaying()) {
                    mService.pause();
                } else {
                    mService.continuePlay();
                    ivVoice.setVisibility(View.VISIBLE);
                    ivVoicePause.setVisibility(View.GONE);
                    tvPlayStatus.setText("正在播放");
                }
            }
        });
        mCustomPopWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
    /**
     * Resets the animation to its first frame before dismissing; dismissal triggers onDismiss,
     * which stops the service.
     */
    private void hidePlayWindow(){
        voiceAnimation.stop();
        voiceAnimation.selectDrawable(0);
        mCustomPopWindow.dismiss();
    }
    /**
     * Runs on the main thread, so it can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceive(BaseEvent event) {
        switch (event.getType()) {
            case EventConfig.TYPE_CHOOSE_MOVE_PATH:
                // The event data is the target notebook id as a String, used to move the current
                // note.
                String noteBookId = (String) event.getData();
                presenter.move(item.getId(),noteBookId);
                break;
            case EventConfig.PLAY_PROGRESS:
                // tvCurrentProgress and tvTotalProgress are set only by showPlayWindow, so
                // progress events need that popup to have been created.
                MediaPlayMsgModel msgModel = (MediaPlayMsgModel) event.getData();
                tvCurrentProgress.setText(""+msgModel.getProgress());
                tvTotalProgress.setText(""+msgModel.getTotalLength());
                break;
            // End and error both close the player popup.
            case EventConfig.PLAY_END:
                hidePlayWindow();
                break;
            case EventConfig.PLAY_ERROR:
                hidePlayWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Teardown order: stop events, clear presenter tasks, stop playback and unbind, drop the
     * download receiver, clear the edit mark if this fragment set it, then cancel the renewal
     * timer.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        presenter.clearTask();
        editPresenter.clearTask();
        unbindService();
        unRegister();
        // Sends 0 only when currentStatus is 2, so a note found being edited elsewhere is not
        // cleared.
        if (currentStatus==2){
            if (item != null){
                editPresenter.chageEditStatus(item.getId(), 0);
            }else if (groupChatNoteId != null){
                editPresenter.chageEditStatus(groupChatNoteId,0);
            }
        }
        stopTimer();
    }
}
