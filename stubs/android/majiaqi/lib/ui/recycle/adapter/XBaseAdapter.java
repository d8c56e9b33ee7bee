// Stand-in for android.majiaqi.lib XBaseAdapter: a list-backed RecyclerView adapter with item
// clicks, written from the app's callers. Java so append(T) takes the platform type the callers pass.
package android.majiaqi.lib.ui.recycle.adapter;

import android.majiaqi.lib.ui.recycle.holder.XViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class XBaseAdapter<T> extends RecyclerView.Adapter<XViewHolder> {

    /** Called with the bound item when a row is clicked. */
    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    private final List<T> mData = new ArrayList<>();
    private OnItemClickListener<T> listener;

    public abstract XViewHolder getViewHolder(ViewGroup viewGroup, int viewType);

    public abstract void onBindMyViewHolder(XViewHolder viewHolder, T data, int position);

    public int getMyViewType(int position) {
        return 0;
    }

    /** Inflates [layoutId] into a row of [parent] without attaching it. */
    public View buildHolderView(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    /** Replaces the content. */
    public void refresh(List<T> list) {
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void append(T item) {
        mData.add(item);
        notifyItemInserted(mData.size() - 1);
    }

    public void append(List<T> list) {
        int start = mData.size();
        mData.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void removeData(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mData.size() - position);
    }

    public void removeData(List<T> items) {
        mData.removeAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getMyViewType(position);
    }

    @NonNull
    @Override
    public XViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        XViewHolder holder = getViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(mData.get(position), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull XViewHolder holder, int position) {
        onBindMyViewHolder(holder, mData.get(position), position);
    }
}
