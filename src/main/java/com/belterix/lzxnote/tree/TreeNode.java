package com.belterix.lzxnote.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a TreeViewAdapter: its content, its children and whether they are shown.
 */
public class TreeNode<T extends LayoutItemType> {
    private T content;
    private TreeNode parent;
    private List<TreeNode> childList = new ArrayList<>();
    private boolean isExpand;

    public TreeNode(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }

    public List<TreeNode> getChildList() {
        return childList;
    }

    public TreeNode addChild(TreeNode node) {
        node.parent = this;
        childList.add(node);
        return this;
    }

    public boolean isLeaf() {
        return childList.isEmpty();
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Flips the expanded state and returns the new one.
     */
    public boolean toggle() {
        isExpand = !isExpand;
        return isExpand;
    }

    /**
     * Depth: 0 for a node without parent.
     */
    public int getDepth() {
        return parent == null ? 0 : parent.getDepth() + 1;
    }
}
