package com.belterix.lzxnote.platcontacts.bean;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.tree.LayoutItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the teacher tree: a group, or a person when leaf. For tree-list leaves id is a
 * teacher id; userId is the person's user id.
 */
public class TreeNodeDTO implements LayoutItemType {
    private String id;
    private String text;
    private String userId;
    private boolean leaf;
    private boolean checked;
    private String schoolId;
    private String schoolName;
    private List<TreeNodeDTO> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * Never null.
     */
    public List<TreeNodeDTO> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    public void setChildren(List<TreeNodeDTO> children) {
        this.children = children;
    }

    /**
     * Number of leaves below this node.
     */
    public int getChildCount() {
        return count(false);
    }

    /**
     * Number of checked leaves below this node, counted afresh.
     */
    public int forceRefreshCheckCount() {
        return count(true);
    }

    private int count(boolean checkedOnly) {
        int n = 0;
        for (TreeNodeDTO child : getChildren()) {
            if (child.isLeaf()) {
                n += !checkedOnly || child.isChecked() ? 1 : 0;
            } else {
                n += child.count(checkedOnly);
            }
        }
        return n;
    }

    @Override
    public int getLayoutId() {
        return leaf ? R.layout.item_conversation_contact_child : R.layout.item_conversation_contact_group;
    }

    private String key() {
        return userId != null ? userId : id;
    }

    /**
     * Same person: the caller's preselection carries the user id, tree leaves a teacher id.
     */
    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof TreeNodeDTO && key() != null && key().equals(((TreeNodeDTO) o).key());
    }

    @Override
    public int hashCode() {
        return key() == null ? 0 : key().hashCode();
    }
}
