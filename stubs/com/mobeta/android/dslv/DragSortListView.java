// Stand-in for the DragSortListView library: a ListView whose rows are dragged by a handle and dropped where IndexManager allows.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView
{
    public interface DropListener
    {
        /** Positions are the adapter's, header rows left out. */
        void drop(int from, int to);
    }

    public interface IndexManager
    {
        /** Positions are the list's, header rows counted; returns where the row may land. */
        int targetIndex(int from, int to);
    }

    public IndexManager indexManager;

    /** Id of the view in a row that starts a drag when touched; 0 lets no row be dragged. */
    protected int dragHandleId;

    private DropListener _dropListener;
    private View _dragged;
    private int _from = INVALID_POSITION;
    private int _to;
    private float _downY;

    public DragSortListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener)
    {
        _dropListener = listener;
    }

    protected boolean isDragging()
    {
        return _from != INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if(ev.getActionMasked() == MotionEvent.ACTION_DOWN && _startDrag((int)ev.getX(), (int)ev.getY()))
            return true;

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if(!isDragging())
            return super.onTouchEvent(ev);

        switch(ev.getActionMasked())
        {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int)ev.getX(), (int)ev.getY());
                if(position != INVALID_POSITION)
                    _to = indexManager == null ? position : indexManager.targetIndex(_from, position);
                _dragged.setTranslationY(ev.getY() - _downY);
                break;

            case MotionEvent.ACTION_UP:
                int from = _from - getHeaderViewsCount();
                int to = _to - getHeaderViewsCount();
                _endDrag();
                if(_dropListener != null)
                    _dropListener.drop(from, to);
                break;

            case MotionEvent.ACTION_CANCEL:
                _endDrag();
                break;
        }

        return true;
    }

    /** A drag starts only on a shown drag handle. */
    private boolean _startDrag(int x, int y)
    {
        int position = pointToPosition(x, y);
        if(dragHandleId == 0 || position == INVALID_POSITION)
            return false;

        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row.findViewById(dragHandleId);
        if(handle == null || !handle.isShown())
            return false;

        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        offsetDescendantRectToMyCoords(handle, bounds);
        if(!bounds.contains(x, y))
            return false;

        _dragged = row;
        _from = position;
        _to = position;
        _downY = y;
        return true;
    }

    private void _endDrag()
    {
        _dragged.setTranslationY(0);
        _dragged = null;
        _from = INVALID_POSITION;
    }
}
