/*
 * Shows a checkable contact tree for one school and returns the checked people to a caller. The
 * tree comes from a CacheListener keyed by school id, or from a school or district request. Every
 * path ends in onLoadDataSuccess, which stores the root and rebuilds the RecyclerView rows.
 * Checked state lives on the TreeNodeDTO objects themselves and is shared by the rows, the search
 * dialog and the final collection. A person listed under several groups is kept in step by
 * matching ids. The operate button merges that state into the SelectListener's earlier selection
 * and closes the screen.
 */
package com.belterix.lzxnote.platcontacts.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.common.BaseFragment;
import com.belterix.lzxnote.common.WeakReferenceHandler;
import com.belterix.lzxnote.http.BaseTask;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.platcontacts.ChildNodeViewBinder;
import android.support.v7.widget.DividerItemDecoration;
import com.belterix.lzxnote.platcontacts.ParentNodeViewBinder;
import com.belterix.lzxnote.platcontacts.PlatGroupAndTeacherGetter;
import com.belterix.lzxnote.platcontacts.bean.ContactItem;
import com.belterix.lzxnote.platcontacts.bean.PlatUserInfo;
import com.belterix.lzxnote.platcontacts.bean.SchoolTeacherTree;
import com.belterix.lzxnote.platcontacts.bean.TeacherListDTO;
import com.belterix.lzxnote.platcontacts.bean.TreeNodeDTO;
import com.belterix.lzxnote.tree.TreeNode;
import com.belterix.lzxnote.tree.TreeViewAdapter;
import com.belterix.lzxnote.tree.TreeViewBinder;
import com.belterix.lzxnote.utils.CollectionUtils;
import com.belterix.lzxnote.utils.FoxToast;
import com.belterix.lzxnote.utils.PinYinUtils;
import com.belterix.lzxnote.widget.SearchDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatContactsSelectFragment extends BaseFragment implements View.OnClickListener {

    @Bind(R.id.header_back)
    View viewBack;
    @Bind(R.id.header_title)
    TextView titleTv;
    @Bind(R.id.header_operate)
    TextView tvOperate;
    @Bind(R.id.search)
    View search;
    @Bind(R.id.et_search_keyword)
    EditText etSearch;
    /**
     * Created on the first click of the search field and reused after that. mHandler is created at
     * the same moment.
     */
    private SearchDialog mDialog;
    private MHandler mHandler;
    private Activity baseActivity;
    private View mView;
    @Bind(R.id.layout_select_school)
    View layoutSelectSchool;
    @Bind(R.id.layout_school_name)
    View layoutSchoolName;
    @Bind(R.id.tv_school)
    TextView tvSchoolName;
    @Bind(R.id.recyclerView)
    RecyclerView rv;
    private boolean isDistrict;
    /**
     * Set from the arguments in onViewCreated. Without a PlatUserInfo the id stays "-1", and that
     * value is still used as the cache key.
     */
    private String schoolId = "-1";
    private String schoolName = "";
    private PlatGroupAndTeacherGetter api = new PlatGroupAndTeacherGetter();
    private BaseTask<String, TreeNodeDTO> getDistrictTeacherTreeTask;
    private BaseTask<String, SchoolTeacherTree> getSchoolTeacherTreeTask;
    /**
     * Root of the loaded tree; its children are the top-level rows. It is null until the first
     * load succeeds, and the search, the toggles and the final collection all read it.
     */
    private TreeNodeDTO data;
    private SelectListener selectListener;
    /**
     * Leaves that were already in the caller's selection when the tree was built. addSelected uses
     * them to drop people the user has unchecked since then.
     */
    private List<TreeNodeDTO> markSelectedList = new ArrayList<>();
    private List<TreeNode> nodeList = new ArrayList<>();
    private TreeViewAdapter adapter;
    /**
     * Maps teacher id to teacher entry. It is filled from the school response so setUserId can
     * copy user ids onto leaves. A later entry with the same id overwrites an earlier one.
     */
    private Map<String, TeacherListDTO> teacherIdMap = new HashMap<>();
    private CacheListener cacheListener;

    /**
     * Click handler for group rows; the fragment is passed to ParentNodeViewBinder. The view's tag
     * must carry the group's TreeNodeDTO, and a view with no tag does nothing. The group's new
     * state is the opposite of its current one, and it is pushed down to every descendant before
     * the list redraws.
     */
    @Override
    public void onClick(View v) {
        TreeNodeDTO item = (TreeNodeDTO) v.getTag();
        if (item != null) {
            selectAllChildItem(item, !item.isChecked());
            adapter.notifyDataSetChanged();
        }
    }

    public void setCacheListener(CacheListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    /**
     * Lets the host keep loaded trees between uses of this screen. requestData checks getCacheData
     * first, and both loaders store successful results through cacheData.
     */
    public interface CacheListener {
        void cacheData(String schoolId, TreeNodeDTO data);

        TreeNodeDTO getCacheData(String schoolId);
    }

    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * getSelected supplies the caller's current selection. It is used to pre-check leaves, and in
     * addSelected it is the list that is edited and passed to onSelected.
     */
    public interface SelectListener {
        void onSelected(List<TreeNodeDTO> selected);

        List<TreeNodeDTO> getSelected();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = getActivity();
    }


    @Override
    public void onDestroy() {
        // A task is cancelled only while its status is RUNNING. Pending or finished tasks are left
        // as they are.
        if (getSchoolTeacherTreeTask != null && getSchoolTeacherTreeTask.getStatus() == AsyncTask.Status.RUNNING) {
            getSchoolTeacherTreeTask.cancel(true);
        }
        if (getDistrictTeacherTreeTask != null && getDistrictTeacherTreeTask.getStatus() == AsyncTask.Status.RUNNING) {
            getDistrictTeacherTreeTask.cancel(true);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plat_contacts_select, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The search bar stays hidden until a tree has loaded; initSearchView shows it.
        search.setVisibility(View.GONE);
        titleTv.setText("选择联系人");
        tvOperate.setVisibility(View.VISIBLE);
        tvOperate.setText("完成");

        // Arguments are optional. Without them the fragment runs in school mode, with school id
        // "-1" and an empty name.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isDistrict = bundle.getBoolean("isDistrict", false);
            PlatUserInfo info = (PlatUserInfo) bundle.getSerializable("platUserInfo");
            if (info != null) {
                schoolId = info.getSchoolId();
                schoolName = info.getSchoolName();
            }
        }

        // District mode shows the school selector row and the current school name; school mode
        // hides both.
        if (isDistrict) {
            layoutSelectSchool.setVisibility(View.VISIBLE);
            layoutSchoolName.setVisibility(View.VISIBLE);
            tvSchoolName.setText(schoolName);
        } else {
            layoutSelectSchool.setVisibility(View.GONE);
            layoutSchoolName.setVisibility(View.GONE);
        }
        setListeners();
        requestData();
    }


    private void setListeners() {
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.onBackPressed();
            }
        });

        tvOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a SelectListener the screen simply closes and the checks are dropped.
                // Otherwise addSelected is computed before going back.
                if (selectListener != null) {
                    selectListener.onSelected(addSelected());
                }
                baseActivity.onBackPressed();
            }
        });
    }

    /**
     * 请求
     */
    private void requestData() {
        // A cached tree for this school id skips the request and the loading dialog entirely. In
        // both modes the cache is keyed by school id.
        if (cacheListener != null) {
            TreeNodeDTO treeNodeDTO = cacheListener.getCacheData(schoolId);
            if (treeNodeDTO != null) {
                onLoadDataSuccess(treeNodeDTO);
                return;
            }
        }
        if (isDistrict) {
            loadDistrictTeacherTree(schoolId);
        } else {
            loadSchoolTeacherTree();
        }
    }

    /**
     * A null result is neither cached nor shown; only the dialog is hidden. A failure shows the
     * exception message as a warning toast.
     */
    private void loadDistrictTeacherTree(final String schoolId) {
        showLoadingDialog();
        getDistrictTeacherTreeTask = api.getDistrictTeacherTree(schoolId, new BaseTask.TaskListener<TreeNodeDTO>() {
            @Override
            public void onSuccess(TreeNodeDTO treeNodeDTO) {
                if (treeNodeDTO != null) {
                    if (cacheListener != null) {
                        cacheListener.cacheData(schoolId, treeNodeDTO);
                    }
                    onLoadDataSuccess(treeNodeDTO);
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailed(TaskException exception) {
                FoxToast.showWarning(exception.getMessage(), Toast.LENGTH_SHORT);
                hideLoadingDialog();
            }
        });
    }

    /**
     * Follows the same flow as the district load. The difference is that the response is first
     * turned into one root by getSchoolTeacherTree, and the result is cached under the schoolId
     * field.
     */
    private void loadSchoolTeacherTree() {
        showLoadingDialog();
        getSchoolTeacherTreeTask = api.getSchoolTeacherTree(new BaseTask.TaskListener<SchoolTeacherTree>() {
            @Override
            public void onSuccess(SchoolTeacherTree schoolTeacherTree) {
                if (schoolTeacherTree != null) {
                    TreeNodeDTO data = getSchoolTeacherTree(schoolTeacherTree);
                    if (cacheListener != null) {
                        cacheListener.cacheData(schoolId, data);
                    }
                    onLoadDataSuccess(data);
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailed(TaskException exception) {
                FoxToast.showWarning(exception.getMessage(), Toast.LENGTH_SHORT);
                hideLoadingDialog();
            }
        });
    }

    /**
     * Builds a fresh root whose children are the friend entries followed by the tree list. The
     * teacher map must be filled before setUserId runs, because that walk looks up each leaf's id
     * in it. Friend entries are added without that lookup. A null response gives a root with an
     * empty child list.
     */
    private TreeNodeDTO getSchoolTeacherTree(SchoolTeacherTree data) {
        TreeNodeDTO result = new TreeNodeDTO();
        List<TreeNodeDTO> children = new ArrayList<>();
        if (data != null) {
            if (!CollectionUtils.isEmpty(data.getTeacherList())) {
                for (TeacherListDTO dto : data.getTeacherList()) {
                    teacherIdMap.put(dto.getTeacherId(), dto);
                }
            }
            if (data.getFriend() != null) {
                children.addAll(data.getFriend());
            }
            if (data.getTreeList() != null) {
                setUserId(data.getTreeList());
                children.addAll(data.getTreeList());
            }
        }
        result.setChildren(children);
        return result;
    }

    /**
     * Recurses into groups. For each leaf whose id matches a teacher id, it copies that teacher's
     * user id onto the node. Example: leaf id T1 with a map entry for T1 whose user id is U7 ends
     * with user id U7. Leaves with no match keep the user id they had.
     */
    private void setUserId(List<TreeNodeDTO> list) {
        if (!CollectionUtils.isEmpty(list)) {
            for (final TreeNodeDTO dto : list) {
                if (dto.isLeaf()) {
                    String teacherId = dto.getId();
                    if (teacherIdMap.containsKey(teacherId)) {
                        String userId = teacherIdMap.get(teacherId).getUserId();
                        dto.setUserId(userId);
                    }
                } else {
                    List<TreeNodeDTO> children = dto.getChildren();
                    setUserId(children);
                }
            }
        }
    }

    private void onLoadDataSuccess(TreeNodeDTO data) {
        // data must be set before buildTree, which reads it. Cached and fresh loads both reach
        // this point.
        this.data = data;
        buildTree();
    }

    private boolean inSelectedList(TreeNodeDTO item) {
        if (selectListener != null) {
            List<TreeNodeDTO> selectedList = selectListener.getSelected();
            if (selectedList != null) {
                // Matching goes through contains, so it depends on TreeNodeDTO's equals rather
                // than on object identity.
                return selectedList.contains(item);
            }
        }
        return false;
    }

    /**
     * Walks the caller's list backwards, so removing an entry does not shift entries still to be
     * visited. An entry is removed only when it matches a marked leaf that is now unchecked, so
     * entries from other trees are kept. Example: the list is [A, B], A is marked but unchecked,
     * and B was never in this tree. A is removed and B stays. Then every checked leaf is appended
     * unless it is already present.
     */
    private List<TreeNodeDTO> addSelected() {
        List<TreeNodeDTO> selectedList = null;
        if (selectListener != null) {
            selectedList = selectListener.getSelected();
            if (selectedList != null) {
                for (int i = selectedList.size() - 1; i >= 0; i--) {
                    TreeNodeDTO info = selectedList.get(i);
                    // indexOf finds the marked copy, and that copy's checked flag holds the user's
                    // latest choice.
                    int index = markSelectedList.indexOf(info);
                    if (-1 != index) {
                        TreeNodeDTO item = markSelectedList.get(index);
                        if (!item.isChecked()) {
                            selectedList.remove(i);
                        }
                    }
                }
            }
        }
        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }
        // 逐个节点查找选中的人员
        if (data != null) {
            collectSelectNode(selectedList);
        }
        return selectedList;
    }

    /**
     * Walks the root's children. A checked leaf takes this screen's school id and name when it
     * lacks them, and is added only once. Any other node is searched further only if it has
     * children, so unchecked leaves are skipped.
     */
    private void collectSelectNode(List<TreeNodeDTO> list) {
        for (TreeNodeDTO item : data.getChildren()) {
            if (item.isLeaf() && item.isChecked()) {
                if (TextUtils.isEmpty(item.getSchoolId())) {
                    item.setSchoolId(schoolId);
                }
                if (TextUtils.isEmpty(item.getSchoolName())) {
                    item.setSchoolName(schoolName);
                }
                if (!list.contains(item)) {
                    list.add(item);
                }
            } else if (!CollectionUtils.isEmpty(item.getChildren())) {
                collectSelectNode(list, item.getChildren());
            }
        }
    }

    /**
     * Applies the same rule as the root walk to any child list, recursing through groups to any
     * depth.
     */
    private void collectSelectNode(List<TreeNodeDTO> list, List<TreeNodeDTO> nodes) {
        for (TreeNodeDTO item : nodes) {
            if (item.isLeaf() && item.isChecked()) {
                if (TextUtils.isEmpty(item.getSchoolId())) {
                    item.setSchoolId(schoolId);
                }
                if (TextUtils.isEmpty(item.getSchoolName())) {
                    item.setSchoolName(schoolName);
                }
                if (!list.contains(item)) {
                    list.add(item);
                }
            } else if (!CollectionUtils.isEmpty(item.getChildren())) {
                collectSelectNode(list, item.getChildren());
            }
        }
    }

    /**
     * Rebuilds all rows from data. nodeList is cleared and refilled, and each leaf's checked flag
     * is set again from the caller's selection.
     */
    private void buildTree() {
        initSearchView();
        nodeList.clear();
        for (TreeNodeDTO item : data.getChildren()) {
            TreeNode node = new TreeNode(item);
            nodeList.add(node);
            if (item.isLeaf()) {
                if (inSelectedList(item)) {
                    // Removing and then adding keeps a single entry per equal leaf: the one just
                    // checked, which addSelected later inspects.
                    item.setChecked(true);
                    markSelectedList.remove(item);
                    markSelectedList.add(item);
                } else {
                    item.setChecked(false);
                }
            } else {
                if (!CollectionUtils.isEmpty(item.getChildren())) {
                    buildTreeNode(node, item.getChildren());
                }
            }
        }
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter, its click listener and the divider are created once. Later loads only
        // refresh the rows, so dividers are not stacked.
        if (adapter == null) {
            adapter = new TreeViewAdapter(nodeList, Arrays.asList(new TreeViewBinder[]{new ParentNodeViewBinder(this), new ChildNodeViewBinder()}));
            rv.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            adapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
                @Override
                public boolean onClick(TreeNode node, RecyclerView.ViewHolder holder) {
                    // Only leaves toggle on a row click. The new state is copied to every leaf
                    // with the same id, so a person under several groups shows the same check
                    // everywhere.
                    if (node.isLeaf()) {
                        TreeNodeDTO item = (TreeNodeDTO) node.getContent();
                        item.setChecked(!item.isChecked());
                        selectAllSameId(data, item.getId(), item.isChecked());
                        adapter.notifyDataSetChanged();
                    }
                    return false;
                }

                @Override
                public void onToggle(boolean isExpand, RecyclerView.ViewHolder holder) {

                }
            });
            rv.setAdapter(adapter);
        } else {
            adapter.refresh(nodeList);
        }
    }

    /**
     * Adds each DTO as a child node of parent and resets leaf check states the same way buildTree
     * does. It recurses into groups that have children.
     */
    private void buildTreeNode(TreeNode parent, List<TreeNodeDTO> nodes) {
        if (nodes != null) {
            for (TreeNodeDTO item : nodes) {
                TreeNode node;
                if (item.isLeaf()) {
                    node = new TreeNode(item);
                    if (inSelectedList(item)) {
                        item.setChecked(true);
                        markSelectedList.remove(item);
                        markSelectedList.add(item);
                    } else {
                        item.setChecked(false);
                    }
                } else {
                    node = new TreeNode(item);
                }
                parent.addChild(node);
                if (!item.isLeaf()) {
                    if (!CollectionUtils.isEmpty(item.getChildren())) {
                        buildTreeNode(node, item.getChildren());
                    }
                }
            }
        }
    }

    /**
     * Sets the state on the item and all its descendants. An item with an empty child list is
     * treated as a leaf, and its state spreads to all same-id leaves in the tree. Example:
     * checking a group with leaves L1 and L2 checks both, plus any L1 or L2 under other groups.
     */
    private void selectAllChildItem(TreeNodeDTO item, boolean isChecked) {
        item.setChecked(isChecked);
        if (!CollectionUtils.isEmpty(item.getChildren())) {
            for (TreeNodeDTO child : item.getChildren()) {
                selectAllChildItem(child, isChecked);
            }
        } else {
            selectAllSameId(data, item.getId(), isChecked);
        }
    }

    /**
     * Goes depth-first over node's children. Nodes with children are only descended into and are
     * never set themselves; childless nodes are set when their id equals id.
     */
    private void selectAllSameId(TreeNodeDTO node, String id, boolean isChecked) {
        for (TreeNodeDTO item : node.getChildren()) {
            if (!CollectionUtils.isEmpty(item.getChildren())) {
                selectAllSameId(item, id, isChecked);
            } else if (id.equals(item.getId())) {
                item.setChecked(isChecked);
            }
        }
    }

    /**
     * Shows the search bar. The non-focusable keyword field then works as a button that opens the
     * search dialog instead of taking typed text.
     */
    private void initSearchView() {
        search.setVisibility(View.VISIBLE);
        etSearch.setFocusable(false);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its handler are built on the first click only; each later click
                // shows the same dialog.
                if (mDialog == null) {
                    mHandler = new MHandler(PlatContactsSelectFragment.this);
                    mDialog = new SearchDialog(baseActivity, mHandler) {
                        List<ContactItem> sources;

                        @Override
                        public List<ContactItem> getSources() {
                            // Sources are built once from the current tree and then cached. Each
                            // contact's selected flag therefore reflects the checked states at
                            // that first call.
                            if (sources == null) {
                                StringBuilder builder = new StringBuilder();
                                fillSources(PlatContactsSelectFragment.this.data, builder);
                            }
                            return sources;
                        }

                        // Builds a '>'-joined path of node texts in builder; a node without text
                        // adds nothing. Children go to the String overload with the path so far,
                        // and that overload adds only leaves. For a group, each child is then
                        // revisited with its own copy of the path, so deeper groups extend it.
                        // Example: root without text, group A, subgroup B. Leaves under B get
                        // group name A>B, and leaves directly under A get A.
                        private void fillSources(TreeNodeDTO node, StringBuilder builder) {
                            if (node.getText() != null) {
                                if (builder.length() > 0) {
                                    builder.append(">" + node.getText());
                                } else {
                                    builder.append(node.getText());
                                }
                            }
                            if (!CollectionUtils.isEmpty(node.getChildren())) {
                                for (TreeNodeDTO item : node.getChildren()) {
                                    fillSources(item, builder.toString());
                                }
                            }
                            if (!node.isLeaf()) {
                                for (TreeNodeDTO item : node.getChildren()) {
                                    // A fresh copy for each child keeps sibling groups from
                                    // appending to each other's paths.
                                    StringBuilder sb = new StringBuilder(builder.toString());
                                    fillSources(item, sb);
                                }
                            }
                        }

                        // Turns a leaf into a searchable contact; non-leaf items are ignored. One
                        // pinyin string fills the first-letter, full and plain pinyin fields. obj
                        // keeps the TreeNodeDTO so a click can act on the tree node.
                        private void fillSources(TreeNodeDTO item, String groupName) {
                            if (sources == null) {
                                sources = new ArrayList<>();
                            }
                            if (item != null) {
                                if (item.isLeaf()) {
                                    ContactItem contact = new ContactItem();
                                    contact.setStatus("select_plat_contacts");
                                    contact.setSelected(item.isChecked());
                                    contact.setName(item.getText());
                                    String pinyin = PinYinUtils.getPingYin(item.getText());
                                    contact.setNameFirstPinYin(pinyin);
                                    contact.setNameQuanPin(pinyin);
                                    contact.setNamePinyin(pinyin);
                                    contact.setId(item.getId());
                                    contact.setGroupName(groupName);
                                    contact.obj = item;
                                    sources.add(contact);
                                }
                            }
                        }
                    };
                    mDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {
                        @Override
                        public boolean onItemClickListener(AdapterView<?> parent, ContactItem item) {
                            // Choosing a result can only check, never uncheck. An unchecked person
                            // is checked along with every same-id leaf; a person who is already
                            // checked is left alone.
                            TreeNodeDTO node = (TreeNodeDTO) item.obj;
                            if (node != null && !node.isChecked()) {
                                selectAllSameId(data, node.getId(), true);
                                adapter.notifyDataSetChanged();
                            }
                            return true;
                        }
                    });
                }
                mDialog.show();
                // The search bar is hidden while the dialog is open; MHandler brings it back.
                search.setVisibility(View.GONE);
            }
        });
    }

    private void showSearchBox() {
        search.setVisibility(View.VISIBLE);
    }

    /**
     * Handler passed to the search dialog. Message 0 shows the search bar again, and other codes
     * are ignored.
     */
    static class MHandler extends WeakReferenceHandler<PlatContactsSelectFragment> {

        public MHandler(PlatContactsSelectFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    PlatContactsSelectFragment f = get();
                    f.showSearchBox();
                    break;
            }
        }
    }
}
