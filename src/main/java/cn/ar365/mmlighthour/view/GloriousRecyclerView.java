/*
 * Hands super a private WrapAdapter in place of the adapter that was set. WrapAdapter lays out
 * positions as the headers, then the inner items (or one empty-view row), then the footers. An
 * observer on the inner adapter turns each of its changes into the same change on the wrapper,
 * shifted by the header count. Scrolling and settling both run checkLoadMore, and the flags
 * mLoading and mHasMore decide whether the listener is called.
 */
package cn.ar365.mmlighthour.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that wraps the adapter given to setAdapter: header views come before its items,
 * footer views after them, and the empty view takes the items' place while the adapter has none.
 * When the last row is reached, AutoLoadMoreListener.onLoadMore is called once until
 * notifyLoadMoreSuccessful or notifyLoadMoreFailed answers.
 */
public class GloriousRecyclerView extends RecyclerView {

    /**
     * Header i gets TYPE_HEADER + i and footer i gets TYPE_FOOTER + i, so the third header is
     * -1999998. Inner view types must stay outside these ranges and off TYPE_EMPTY, because
     * onCreateViewHolder tests those first.
     */
    private static final int TYPE_HEADER = -2000000;
    private static final int TYPE_FOOTER = -1000000;
    private static final int TYPE_EMPTY = -3000000;

    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFooterViews = new ArrayList<>();
    private View mEmptyView;
    private Adapter mInnerAdapter;
    private final WrapAdapter mWrapAdapter = new WrapAdapter();
    private AutoLoadMoreListener mLoadMoreListener;
    /**
     * True from the onLoadMore call until either notify method runs; while it is true,
     * checkLoadMore does nothing.
     */
    private boolean mLoading;
    /**
     * Once false, no load is asked for until notifyLoadMoreSuccessful(true); a failed load leaves
     * it unchanged.
     */
    private boolean mHasMore = true;

    public GloriousRecyclerView(Context context) {
        super(context);
    }

    public GloriousRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface AutoLoadMoreListener {
        void onLoadMore();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Moves the observer to the new adapter, so a replaced adapter's changes no longer reach
        // the wrapper. super always gets the same WrapAdapter, so null still leaves headers,
        // footers and any empty view showing.
        if (mInnerAdapter != null) {
            mInnerAdapter.unregisterAdapterDataObserver(mObserver);
        }
        mInnerAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        super.setAdapter(mWrapAdapter);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        // A full refresh, because every later position shifts and the fixed-row view types are
        // indexed by list position.
        mWrapAdapter.notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        mWrapAdapter.notifyDataSetChanged();
    }

    public void setEmptyView(View view) {
        mEmptyView = view;
        mWrapAdapter.notifyDataSetChanged();
    }

    public void setLoadMoreListener(AutoLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    // 加载成功, hasMore 为 false 时不再加载
    public void notifyLoadMoreSuccessful(boolean hasMore) {
        mLoading = false;
        mHasMore = hasMore;
    }

    public void notifyLoadMoreFailed() {
        mLoading = false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        checkLoadMore();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            // Checking again when scrolling stops covers a list that comes to rest at its end.
            checkLoadMore();
        }
    }

    // 滑动到最后一行时加载更多
    private void checkLoadMore() {
        // No load is asked for while the inner adapter is empty, so an empty view never starts
        // one; GridLayoutManager passes this test as a LinearLayoutManager subclass.
        if (mLoadMoreListener == null || mLoading || !mHasMore || innerCount() == 0
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // Counts footers too: with 1 header, 10 items and 1 footer the count is 12, so loading
        // starts only once position 11, the footer, is visible.
        if (last == mWrapAdapter.getItemCount() - 1) {
            // Set before the call, so a scroll event raised while the listener runs cannot start a
            // second load.
            mLoading = true;
            mLoadMoreListener.onLoadMore();
        }
    }

    private int innerCount() {
        return mInnerAdapter == null ? 0 : mInnerAdapter.getItemCount();
    }

    // 内容区的行数: 没有数据且有空视图时为 1
    private int bodyCount() {
        return innerCount() == 0 && mEmptyView != null ? 1 : innerCount();
    }

    /**
     * An insert at inner position 3 with 2 headers becomes an insert at wrapper position 5.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            mWrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // innerCount() equal to itemCount means the list was empty before this insert, so the
            // empty-view row has to be replaced by a full refresh.
            if (mEmptyView != null && innerCount() == itemCount) {
                mWrapAdapter.notifyDataSetChanged();
            } else {
                mWrapAdapter.notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // The last items are gone, so the empty-view row takes their place.
            if (mEmptyView != null && innerCount() == 0) {
                mWrapAdapter.notifyDataSetChanged();
            } else {
                mWrapAdapter.notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mWrapAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Marks header, footer and empty-view holders, so the bind step leaves their views untouched.
     */
    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View view) {
            super(view);
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return mHeaderViews.size() + bodyCount() + mFooterViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With 2 headers, 3 items and 1 footer, positions 0 and 1 give TYPE_HEADER and
            // TYPE_HEADER + 1, positions 2 to 4 ask the inner adapter about 0 to 2, and position 5
            // gives TYPE_FOOTER.
            int headers = mHeaderViews.size();
            if (position < headers) {
                return TYPE_HEADER + position;
            }
            if (position >= headers + bodyCount()) {
                return TYPE_FOOTER + position - headers - bodyCount();
            }
            if (innerCount() == 0) {
                return TYPE_EMPTY;
            }
            return mInnerAdapter.getItemViewType(position - headers);
        }

        @SuppressWarnings("unchecked")
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_EMPTY) {
                return new FixedViewHolder(mEmptyView);
            }
            if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaderViews.size()) {
                return new FixedViewHolder(mHeaderViews.get(viewType - TYPE_HEADER));
            }
            if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + mFooterViews.size()) {
                return new FixedViewHolder(mFooterViews.get(viewType - TYPE_FOOTER));
            }
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!(holder instanceof FixedViewHolder)) {
                // Subtracts the header count, so the inner adapter sees its own positions.
                mInnerAdapter.onBindViewHolder(holder, position - mHeaderViews.size(), payloads);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Passes an empty payload list, so both bind paths share the check for fixed rows.
            onBindViewHolder(holder, position, new ArrayList<Object>());
        }
    }
}
