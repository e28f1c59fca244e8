/*
 * Turns a downward pull at the list's top into a refresh request. onTouchEvent records where the
 * pull began, pads the header by half the finger's travel, and on release calls the
 * OnRefreshListener once that padding reaches _pullDistance. _refreshing then blocks new pulls
 * until onRefreshComplete. A row drag that begins during a pull cancels the pull. Item clicks
 * reach their listener with positions shifted down by the header count, so they match the adapter.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mobeta.android.dslv.DragSortListView;
import com.velretor.spotconnect.app.R;

/**
 * A sortable list that starts a refresh when it is pulled down at its top. The refresh header is
 * the list's first row, so IndexManager gets positions one higher than the drop and item click
 * listeners, which get the adapter's. Rows are dragged by their sort_list_grabber.
 */
public class PullToRefreshListView extends DragSortListView
{
    /**
     * Called once per completed pull; the owner must call onRefreshComplete when its work ends, or
     * no further pull can start.
     */
    public interface OnRefreshListener
    {
        void onRefresh();
    }

    private OnRefreshListener _listener;
    private LinearLayout _header;
    private ProgressBar _spinner;
    /**
     * True from a completed pull until onRefreshComplete; while set, no new pull is tracked.
     */
    private boolean _refreshing = false;
    /**
     * When false, no pull starts and a release never refreshes, even mid-pull.
     */
    private boolean _canRefresh = true;
    /**
     * Y of the touch where the pull began, or -1 when no pull is tracked; every path that ends a
     * pull sets it back to -1.
     */
    private float _pullStartY = -1;
    /**
     * Header padding that triggers a refresh, 48dp in pixels: 96 px at density 2.0, which the
     * finger reaches after moving 192 px.
     */
    private final int _pullDistance;

    public PullToRefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        dragHandleId = R.id.sort_list_grabber;
        _pullDistance = (int)(48 * getResources().getDisplayMetrics().density);

        _header = new LinearLayout(context);
        _header.setGravity(Gravity.CENTER);
        _spinner = new ProgressBar(context);
        _spinner.setVisibility(View.GONE);
        _header.addView(_spinner);
        // Added as not selectable and with no data, so the header stays at position 0, which the
        // click wrapper subtracts.
        addHeaderView(_header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener)
    {
        _listener = listener;
    }

    public boolean isRefreshing()
    {
        return _refreshing;
    }

    public void setCanrefresh(boolean canRefresh)
    {
        _canRefresh = canRefresh;
    }

    public void onRefreshComplete()
    {
        // Lets the next pull start; calling it while no refresh runs only hides the spinner.
        _refreshing = false;
        _spinner.setVisibility(View.GONE);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener)
    {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The header takes position 0, so with one header a tap on position 3 reaches the
                // listener as 2.
                listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    /**
     * The header opens by half the pull; past _pullDistance the spinner shows, and letting go
     * then starts the refresh.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if(!isDragging())
        {
            switch(ev.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // A pull begins only at the first touch seen while the list is at its top,
                    // refresh is allowed and none is running; later moves keep the recorded start.
                    if(_pullStartY < 0 && _canRefresh && !_refreshing && _atTop())
                        _pullStartY = ev.getY();
                    if(_pullStartY >= 0)
                    {
                        // Half the travel, never negative: a 150 px drag down opens 75 px, and a
                        // drag upward opens 0.
                        int open = Math.max(0, (int)(ev.getY() - _pullStartY) / 2);
                        _header.setPadding(0, open, 0, 0);
                        _spinner.setVisibility(open >= _pullDistance ? View.VISIBLE : View.GONE);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(_pullStartY >= 0)
                    {
                        // Only a release counts, not a cancel, and _canRefresh is checked again in
                        // case it was cleared mid-pull.
                        boolean pulled = ev.getActionMasked() == MotionEvent.ACTION_UP && _canRefresh
                                && _header.getPaddingTop() >= _pullDistance;
                        _pullStartY = -1;
                        // The header closes on every release; only the spinner stays visible while
                        // a refresh runs.
                        _header.setPadding(0, 0, 0, 0);
                        _spinner.setVisibility(pulled ? View.VISIBLE : View.GONE);
                        if(pulled)
                        {
                            _refreshing = true;
                            if(_listener != null)
                                _listener.onRefresh();
                        }
                    }
                    break;
            }
        }
        else if(_pullStartY >= 0)
        {
            // A row drag took over, so the pull is dropped without a refresh.
            _pullStartY = -1;
            _header.setPadding(0, 0, 0, 0);
            _spinner.setVisibility(View.GONE);
        }

        // Every event still reaches DragSortListView, so scrolling and dragging work as they would
        // without the pull.
        return super.onTouchEvent(ev);
    }

    private boolean _atTop()
    {
        // The first child must show with its top edge not scrolled above the list; with no
        // laid-out child, the list is not at its top.
        return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
    }
}
