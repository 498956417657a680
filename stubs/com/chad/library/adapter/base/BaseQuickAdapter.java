/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base), which the registry
 * here does not serve: only the members that the app calls, written from its callers.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows inflated from one layout and filled by convert. Header views sit at position 0, the items
 * after them; a click passes the item's index in getData().
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int HEADER_VIEW = 0x00000111;

    private final int layoutResId;
    private List<T> data = new ArrayList<>();
    private LinearLayout headerLayout;
    private OnItemClickListener onItemClickListener;
    protected Context mContext;

    public BaseQuickAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    /** Keeps the given list itself as the data, so later changes to it show on the next refresh. */
    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only headers and one item type; the library's footer, empty and load-more views are
        // missing here.
        return position < getHeaderLayoutCount() ? HEADER_VIEW : 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == HEADER_VIEW) {
            if (headerLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerLayout.getParent()).removeView(headerLayout);
            }
            return (K) new BaseViewHolder(headerLayout);
        }
        View view = LayoutInflater.from(mContext).inflate(layoutResId, parent, false);
        K holder = (K) new BaseViewHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition() - getHeaderLayoutCount();
            if (onItemClickListener != null && position >= 0) {
                onItemClickListener.onItemClick(this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (getItemViewType(position) != HEADER_VIEW) {
            convert(holder, data.get(position - getHeaderLayoutCount()));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }
}
