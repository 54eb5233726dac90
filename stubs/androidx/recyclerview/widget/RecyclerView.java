// Stands in for androidx.recyclerview.widget.RecyclerView: a vertical list of the adapter's rows, holders
// recycled by view type through app.layout's RecycledViewPool.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import adapters.CardAdapter;
import adapters.CardHolder;

import app.layout.RecycledViewPool;
import app.layout.ScrapBucket;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    public final RecycledViewPool pool = new RecycledViewPool();
    public final ArrayList<CardHolder> holders = new ArrayList<>();
    public CardAdapter adapter;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(CardAdapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        bindRows();
    }

    /** Puts the shown holders back in the pool, then binds one per row, reusing a scrapped one of its type. */
    public void bindRows() {
        for (CardHolder holder : holders) {
            ScrapBucket bucket = pool.getScrapForType(holder.itemViewType);
            if (bucket.scraps.size() < bucket.maxScraps) {
                bucket.scraps.add(holder);
            }
        }
        holders.clear();
        removeAllViews();
        // Every row is bound and added as a child at once, where RecyclerView binds only the rows
        // on screen.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            int type = adapter.getItemViewType(position);
            ArrayList scraps = pool.getScrapForType(type).scraps;
            CardHolder holder = scraps.isEmpty() ? adapter.onCreateViewHolder(this, type) : (CardHolder) scraps.remove(scraps.size() - 1);
            holder.itemViewType = type;
            adapter.onBindViewHolder(holder, position);
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    public CardHolder getChildViewHolder(View child) {
        return holders.get(indexOfChild(child));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each row is measured with unbounded height and the list wraps them all, instead of a
            // layout manager filling only the visible space.
            measureChildWithMargins(child, widthSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            height += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int x = getPaddingLeft() + lp.leftMargin;
            y += lp.topMargin;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight() + lp.bottomMargin;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
