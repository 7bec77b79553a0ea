/*
 * Binds a list of NoteItem to item_note_list rows, each showing the title, the plain text of the
 * HTML content and the time as a date. The adapter keeps the list it is given rather than a copy,
 * so it reads whatever that list holds at bind time. Click listeners are attached once, when a row
 * is inflated, so they must be set before rows are created; rows inflated earlier keep the
 * listener that was current then, possibly null.
 */
package com.belterix.lzxnote.note;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.utils.DateUtils;

import org.jsoup.Jsoup;

import java.util.List;

/**
 * Rows of NoteListFragment. The click listeners sit on the row root, so the fragment can read the
 * row's RecyclerView.LayoutParams.
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.ViewHolder> {

    private Context context;
    private List<NoteItem> data;
    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener longClickListener;

    public NoteAdapter(Context context, List<NoteItem> data) {
        this.context = context;
        this.data = data;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Keeps the given list itself, so later changes to it show after notifyDataSetChanged.
     */
    public void setData(List<NoteItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout's params apply.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_note_list, parent, false);
        itemView.setOnClickListener(itemClickListener);
        itemView.setOnLongClickListener(longClickListener);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position indexes the shared list directly, so the list must not shrink without notifying
        // the adapter.
        NoteItem item = data.get(position);
        holder.title.setText(item.getName());
        // The content is HTML; the row shows its plain text.
        holder.content.setText(item.getContent() == null ? "" : Jsoup.parse(item.getContent()).text());
        // The item's time is in seconds and the formatter takes milliseconds: 1500000000 s becomes
        // 1500000000000 ms.
        holder.date.setText(DateUtils.format("yyyy-MM-dd HH:mm:ss", item.getTime() * 1000L));
    }

    @Override
    public int getItemCount() {
        // There is no null check, so the list given to the constructor or setData must not be
        // null.
        return data.size();
    }

    /**
     * Finds the three text views once per inflated row, so binding does not search the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, content, date;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            date = (TextView) itemView.findViewById(R.id.date);
        }
    }
}
