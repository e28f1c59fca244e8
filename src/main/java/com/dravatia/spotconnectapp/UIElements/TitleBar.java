/*
 * A title bar that inflates its own layout and takes its title and background from XML attributes.
 * After each layout pass it pads its first child on both sides by the widest of the later
 * children, so the first child must be a RelativeLayout.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;

public class TitleBar extends RelativeLayout
{
    TextView _titleView;

    public TitleBar(Context context)
    {
        super(context);
        _init();
    }

    public TitleBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _init();

        // Index 0 of the gstitlebar attributes is read as the title and index 1 as the background.
        // Without a background the default title bar drawable is used, and the array is recycled
        // once read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.gstitlebar, 0, 0);
        String title = ta.getString(0);
        if(title != null)
            setTitle(title);

        Drawable res = ta.getDrawable(1);
        if(res != null)
            setBackgroundDrawable(res);
        else
            setBackgroundResource(R.drawable.titlebar_background);
        ta.recycle();
    }

    private void _init()
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.titlebar, this);
        _titleView = (TextView)findViewById(R.id.title);
    }

    public void setTitle(String title)
    {
        // Does nothing if the layout has no view with id title.
        if(_titleView != null)
            _titleView.setText(title);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        _setupTitleViewPadding();
    }

    private void _setupTitleViewPadding()
    {
        // Find the widest child after the first one, including its padding.
        int width = -1;
        for(int i=1; i<getChildCount(); i++)
        {
            View view = getChildAt(i);
            int viewWidth = view.getMeasuredWidth();
            viewWidth += view.getPaddingLeft();
            viewWidth += view.getPaddingRight();

            if(viewWidth > width)
                width = viewWidth;
        }

        // The value stays -1 only when there is no child after the first, and then no padding is
        // set. For example, a widest later child of 80 px with 8 px padding on each side gives 96,
        // plus 4, so the first child gets 100 px on the left and right.
        if(width > -1)
        {
            width += 4;

            // Pad the first child equally on both sides so it stays clear of the other children.
            RelativeLayout layout = (RelativeLayout)getChildAt(0);
            layout.setPadding(width, 0, width, 0);
        }
    }
}
