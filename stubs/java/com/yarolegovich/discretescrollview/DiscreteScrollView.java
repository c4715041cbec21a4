// Stand-in for the DiscreteScrollView library: a RecyclerView showing one item at a time, snapped to the centre (LinearLayoutManager + PagerSnapHelper).
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

public class DiscreteScrollView extends RecyclerView {
    private LinearLayoutManager manager;
    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnItemChangedListener listener;
    private ScaleTransformer transformer;
    private int actual = NO_POSITION;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(manager);
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
    }

    public void setOrientation(com.yarolegovich.discretescrollview.Orientation orientation) {
        manager.setOrientation(orientation == com.yarolegovich.discretescrollview.Orientation.HORIZONTAL ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
    }

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        this.listener = listener;
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        this.transformer = transformer;
        transformar();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            View hijo = getChildAt(0);
            boolean horizontal = manager.getOrientation() == LinearLayoutManager.HORIZONTAL;
            int h = horizontal ? Math.max(0, (getWidth() - hijo.getWidth()) / 2) : 0;
            int v = horizontal ? 0 : Math.max(0, (getHeight() - hijo.getHeight()) / 2);
            if (h != getPaddingLeft() || v != getPaddingTop()) {
                setPadding(h, v, h, v);
                manager.scrollToPositionWithOffset(getChildAdapterPosition(hijo), 0);
                super.onLayout(changed, l, t, r, b);
            }
        }
        transformar();
        revisarActual();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        transformar();
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE) {
            revisarActual();
        }
    }

    private void transformar() {
        if (transformer == null) {
            return;
        }
        boolean horizontal = manager.getOrientation() == LinearLayoutManager.HORIZONTAL;
        for (int i = 0; i < getChildCount(); i++) {
            View hijo = getChildAt(i);
            float posicion = horizontal
                    ? ((hijo.getLeft() + hijo.getRight()) / 2f - getWidth() / 2f) / Math.max(1, hijo.getWidth())
                    : ((hijo.getTop() + hijo.getBottom()) / 2f - getHeight() / 2f) / Math.max(1, hijo.getHeight());
            transformer.transformItem(hijo, posicion);
        }
    }

    private void revisarActual() {
        View centro = snapHelper.findSnapView(manager);
        // When no item is snapped, the listener is not called at all, whereas the library's
        // listener can be handed a null view holder.
        if (centro == null) {
            return;
        }
        int posicion = getChildAdapterPosition(centro);
        if (posicion != actual) {
            actual = posicion;
            if (listener != null) {
                listener.onCurrentItemChanged(getChildViewHolder(centro), posicion);
            }
        }
    }

    public interface OnItemChangedListener {
        void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition);
    }
}
