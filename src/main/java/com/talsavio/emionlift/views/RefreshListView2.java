/*
 * ListView that loads more rows when the user scrolls to the end. A footer row is added at
 * construction and hidden by a negative top padding. When scrolling settles or flings with the
 * footer in view, the footer is shown, the loading flag is set and onLoadMore is called on the
 * registered listener. The caller must then call finishLoading, which hides the footer, clears the
 * flag and records whether more data exists. Item clicks are routed through this list, which drops
 * clicks on the footer and shifts positions past any headers.
 */
package com.talsavio.emionlift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talsavio.emionlift.R;

public class RefreshListView2 extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private View footerView;

    private int footerHeight;

    public RefreshListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter();
    }

    public RefreshListView2(Context context, AttributeSet attrs) {
        super(context,attrs);
        initFooter();
    }

    public RefreshListView2(Context context) {
        super(context);
        initFooter();
    }

    /**
     * 初始化footerView
     */
    private void initFooter() {
        footerView = View.inflate(getContext(), R.layout.emion_lift_refreshlistview_layout_footer,null);
        //添加到ListView中
        addFooterView(footerView);
        // Measuring with spec 0, which is UNSPECIFIED, gives the footer's natural height. A
        // 120-pixel footer then gets top padding -120 and collapses.
        footerView.measure(0, 0);
        footerHeight = footerView.getMeasuredHeight();
        //将footerView隐藏
        footerView.setPadding(0, -footerHeight, 0, 0);
        setOnScrollListener(this);
    }

    OnRefreshListener refreshListener;

    /**
     * 设置监听
     * @param listener
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public interface OnRefreshListener {
        public void onLoadMore();
    }

    //在正在刷新状态下不用再次触发对应的事件
    private boolean loading;

    private boolean hasMore = true;

    /**
     * 完成刷新操作，重置状态
     */
    public void finishLoading(boolean hasMore) {
        // With hasMore false, reaching the bottom no longer loads; a call made while not loading
        // changes nothing.
        if (loading) {
            this.hasMore = hasMore;
            footerView.setPadding(0, -footerHeight, 0, 0);
            loading = false;
        }
    }

    /**
     * 滚动状态的改变的监听方法
     * 当滚动状态改变了的时候回调的方法(第一次屏幕初始化不会被调用)
     * scrollState:
     *      SCROLL_STATE_FLING 飞速的滚动
     *      SCROLL_STATE_IDLE 空闲的状态
     *      SCROLL_STATE_TOUCH_SCROLL 触摸滚动
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //判断当前滚动状态
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                || scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            // getCount includes header and footer rows, so the last position is the footer itself.
            // The loading flag stops a second stop at the bottom from firing onLoadMore again.
            if (getLastVisiblePosition() == (getCount() - 1) && loading == false && hasMore) {
                //最后一个条目
                //显示正在刷新的布局
                footerView.setPadding(0,0,0,0);
                //滚动到最后一个条目
                setSelection(getCount() - 1);
                loading = true;
                if (refreshListener != null) {
                    refreshListener.onLoadMore();
                }
            }
        }

    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    OnItemClickListener itemClickListener;

    /**
     * The list registers itself as the real listener, so onItemClick can filter clicks and
     * translate positions before the caller's listener sees them.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        //给自己设置点击监听  当自己被点击的时候方法被回调
        super.setOnItemClickListener(this);
        //将外部传入的listener设置给变量
        itemClickListener = listener;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The loading footer is no record, so a click on it is not handed on.
        if (itemClickListener != null && view != footerView) {
            // With one header, the first data row arrives as position 1 and is passed on as 0.
            itemClickListener.onItemClick(parent, view, position - this.getHeaderViewsCount(), id);
        }
    }


    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
