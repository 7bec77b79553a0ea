/*
 * Flattens a tree of TreeNode objects into one RecyclerView list: each root in order, followed
 * depth-first by the children of every expanded node. displayNodes is the state everything shares.
 * The constructor and refresh rebuild it from the roots. Row clicks splice a node's visible
 * subtree into it or cut it out, then send the matching range notifications. A row's view type is
 * its content's layout id, which both picks the binder and keys the remembered start padding used
 * for depth indentation. A listener can veto a click before anything toggles, and it is told the
 * new state after each toggle.
 */
package com.belterix.lzxnote.tree;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tree as a flat list: the roots and the children of expanded nodes, indented by depth.
 * A row's layout is its content's getLayoutId(), filled by the binder with that layout id.
 */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int INDENT_DP = 20;
    private List<TreeNode> displayNodes = new ArrayList<>();
    private List<? extends TreeViewBinder> binders;
    /**
     * The original start padding of each layout, keyed by layout id and recorded at inflation.
     * Indentation is added to this value, so a recycled row's padding does not grow each time it
     * is bound.
     */
    private SparseIntArray startPaddings = new SparseIntArray();
    private OnTreeNodeListener onTreeNodeListener;

    public TreeViewAdapter(List<TreeNode> roots, List<? extends TreeViewBinder> binders) {
        this.binders = binders;
        addVisible(displayNodes, roots);
    }

    /**
     * Appends each node, then recurses only into expanded nodes, so a collapsed node hides its
     * whole subtree even if descendants are marked expanded. Example: A (expanded) with children B
     * (collapsed, child C) and D gives [A, B, D].
     */
    private static void addVisible(List<TreeNode> out, List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            out.add(node);
            if (node.isExpand()) {
                addVisible(out, node.getChildList());
            }
        }
    }

    public void setOnTreeNodeListener(OnTreeNodeListener onTreeNodeListener) {
        this.onTreeNodeListener = onTreeNodeListener;
    }

    public void refresh(List<TreeNode> roots) {
        displayNodes.clear();
        addVisible(displayNodes, roots);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return displayNodes.get(position).getContent().getLayoutId();
    }

    @Override
    public int getItemCount() {
        return displayNodes.size();
    }

    /**
     * Linear search in which the first binder with a matching layout id wins. Every content layout
     * id must have a binder, or binding that row throws.
     */
    private TreeViewBinder binderFor(int layoutId) {
        for (TreeViewBinder binder : binders) {
            if (binder.getLayoutId() == layoutId) {
                return binder;
            }
        }
        throw new IllegalStateException("No binder for layout " + layoutId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        startPaddings.put(viewType, v.getPaddingStart());
        final RecyclerView.ViewHolder holder = binderFor(viewType).provideViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured here, because holders
                // are reused and rows shift after insertions. NO_POSITION, seen while an update is
                // still pending, is ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onRowClick(position, holder);
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TreeNode node = displayNodes.get(position);
        View v = holder.itemView;
        // Dp are converted to pixels. At density 2.0 the step is 40 px, so a depth-2 row gets its
        // layout's start padding plus 80 px.
        int indent = (int) (INDENT_DP * v.getResources().getDisplayMetrics().density);
        v.setPaddingRelative(startPaddings.get(holder.getItemViewType()) + node.getDepth() * indent,
                v.getPaddingTop(), v.getPaddingEnd(), v.getPaddingBottom());
        binderFor(holder.getItemViewType()).bindView(holder, position, node);
    }

    private void onRowClick(int position, RecyclerView.ViewHolder holder) {
        TreeNode node = displayNodes.get(position);
        // A listener returning true consumes the click: nothing toggles and onToggle is not
        // called.
        if (onTreeNodeListener != null && onTreeNodeListener.onClick(node, holder)) {
            return;
        }
        if (node.isLeaf()) {
            return;
        }
        boolean isExpand = node.toggle();
        if (isExpand) {
            List<TreeNode> shown = new ArrayList<>();
            addVisible(shown, node.getChildList());
            // Inserts the newly visible rows directly after the node. Children that were already
            // expanded bring their own children along, because addVisible recurses.
            displayNodes.addAll(position + 1, shown);
            notifyItemRangeInserted(position + 1, shown.size());
        } else {
            // In pre-order, a node's visible descendants are exactly the run of deeper rows that
            // follows it. Example: a node at 3 with depth 1, followed by depths 2, 3, 2, 1, stops
            // at end 7 and removes rows 4 to 6, three rows.
            int end = position + 1;
            while (end < displayNodes.size() && displayNodes.get(end).getDepth() > node.getDepth()) {
                end++;
            }
            // Clearing the subList view removes those rows from displayNodes itself.
            displayNodes.subList(position + 1, end).clear();
            notifyItemRangeRemoved(position + 1, end - position - 1);
        }
        // Rebinds the row so its arrow follows the new state.
        notifyItemChanged(position);
        if (onTreeNodeListener != null) {
            onTreeNodeListener.onToggle(isExpand, holder);
        }
    }

    public interface OnTreeNodeListener {
        /**
         * Returns true to stop the row from expanding or collapsing.
         */
        boolean onClick(TreeNode node, RecyclerView.ViewHolder holder);

        /**
         * Called after the rows have been inserted or removed, with the node's new expanded state.
         */
        void onToggle(boolean isExpand, RecyclerView.ViewHolder holder);
    }
}
