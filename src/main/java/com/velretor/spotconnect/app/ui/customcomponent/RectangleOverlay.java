/*
 * Draws a draggable, resizable selection rectangle over an osmdroid map and reports its corners as
 * geographic points. The rectangle is recorded into a Picture by one of the create methods and
 * replayed in draw at the screen position held in xOffset/yOffset. A long press picks a mode by
 * hit-testing the two corner handles and then the interior. Touch moves update the offset or the
 * stored finger position and invalidate the map. ACTION_UP commits the new top-left corner and
 * size and converts the corners to geo points through the map projection. setBottomOffset supplies
 * the lowest pixel row the rectangle may reach, and until it is called that limit is 0.
 */
package com.velretor.spotconnect.app.ui.customcomponent;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.constants.GeoConstants;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import java.lang.reflect.Field;

public class RectangleOverlay extends Overlay implements GeoConstants {

    private final Activity activity;

    /**
     * Side length of each corner handle in pixels; the create methods draw handles with a literal
     * 40 that matches it, so change both together.
     */
    private final float HOLDER_AREA_SIZE = 40;
    /**
     * Extra hit-test margin around each handle, so a press up to 20 px outside the visible handle
     * still grabs it.
     */
    private final int HOLDER_AREA_OFFSET = 20;

    private float mRectHeight;
    private float mRectWidth;

    private int mScreenWidth;
    private int mScreenHeight;
    private Paint mRectPaint;
    private Paint mTouchPaint;
    /**
     * Committed top-left corner of the selection in screen pixels; it changes only on a move drag
     * or on ACTION_UP, while xOffset/yOffset track where the picture is drawn during a gesture.
     */
    private int minXPoint;
    private int minYPoint;
    private Projection mProjection;
    private float mCurrentX;
    private float mCurrentY;

    /**
     * Geo point of the bottom-left screen corner, computed from minYPoint + mRectHeight;
     * mMaxGeoPoint is the top-right corner.
     */
    private GeoPoint mMinGeoPoint;
    private GeoPoint mMaxGeoPoint;

    /**
     * Holds the latitude of the map center in E6 units, used to detect a change of whole degree
     * between draws.
     */
    private float lastLatitude = 0;
    private float xOffset = 50;
    private float yOffset = 50;

    /**
     * -1 never matches a real zoom level, so the first qualifying draw always records the
     * rectangle.
     */
    private int lastZoomLevel = -1;
    private int minZoom = 0;

    private boolean isFirstTime = true;

    private float left;
    private float right;
    private float top;
    private float bottom;

    private boolean isMultiTouchTopStarted = false;
    private boolean isMultiTouchBottomStarted = false;
    private float xDifference;
    private float yDifference;

    private float xdpi;
    private float ydpi;

    boolean isMovable = false;
    boolean isTopMovable = false;
    boolean isBottomMovable = false;
    boolean isBottomMoved = false;

    private final Picture mRectanglePicture = new Picture();
    private final Rect mBounds = new Rect();
    /**
     * Lowest screen row the rectangle may extend to; it is set through setBottomOffset and stays 0
     * otherwise.
     */
    private int mMapHeight;
    boolean isBottomReached = false;

    public RectangleOverlay(final Activity activity) {
        this(activity, new DefaultResourceProxyImpl(activity));
    }

    public RectangleOverlay(final Activity activity, final ResourceProxy pResourceProxy) {
        super(pResourceProxy);

        this.activity = activity;

        minXPoint = (int) xOffset;
        minYPoint = (int) yOffset;

        mTouchPaint = new Paint();
        mTouchPaint.setColor(Color.BLUE);
        mTouchPaint.setAntiAlias(true);
        mTouchPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTouchPaint.setAlpha(75);
        mTouchPaint.setStrokeWidth(2);

        mRectPaint = new Paint();
        mRectPaint.setColor(Color.BLUE);
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setAlpha(255);
        mRectPaint.setStrokeWidth(2);

        // The rectangle starts as a square one inch wide, because xdpi is pixels per inch
        // horizontally; at 320 dpi it is 320 x 320 px.
        xdpi = this.activity.getResources().getDisplayMetrics().xdpi;
        ydpi = this.activity.getResources().getDisplayMetrics().ydpi;

        mRectWidth = xdpi;
        mRectHeight = xdpi;

        mScreenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;

        // Build.MANUFACTURER is read by reflection, and any failure leaves the value null, so
        // neither model check below matches.
        String manufacturer = null;

        try {
            final Field MANUFACTURER = Build.class.getField("MANUFACTURER");
            manufacturer = (String) MANUFACTURER.get(null);
        } catch (final Exception e) {
            manufacturer = null;
        }

        // On two specific device models the reported dpi is replaced. The width and height were
        // already taken from the reported xdpi, so these values only raise the minimum recording
        // size used by the create methods.
        if ("motorola".equals(manufacturer) && "DROIDX".equals(Build.MODEL)) {
            // A non-zero orientation means the display is rotated, so the divisors for width and
            // height are swapped.
            if (activity.getWindowManager().getDefaultDisplay().getOrientation() > 0) {
                xdpi = (float) (mScreenWidth / 3.75);
                ydpi = (float) (mScreenHeight / 2.1);
            } else {
                xdpi = (float) (mScreenWidth / 2.1);
                ydpi = (float) (mScreenHeight / 3.75);
            }
        } else if ("motorola".equals(manufacturer) && "Droid".equals(Build.MODEL)) {
            xdpi = 264;
            ydpi = 264;
        }
    }

    public void setMinZoom(int zl) {
        minZoom = zl;
    }

    private void setCurrentPosition(float x, float y) {
        mCurrentX = x;
        mCurrentY = y;
    }

    /**
     * Moves only the drawn position; minXPoint/minYPoint keep the committed corner until a drag or
     * ACTION_UP updates them.
     */
    public void setOffset(float x, float y) {
        xOffset = x;
        yOffset = y;
    }

    public void setBottomOffset(int y) {
        mMapHeight = y;
    }

    public Paint getRectPaint() {
        return mRectPaint;
    }

    public void setRectPaint(final Paint pBarPaint) {
        if (pBarPaint == null) {
            throw new IllegalArgumentException("pBarPaint argument cannot be null");
        }
        this.mRectPaint = pBarPaint;
    }

    /**
     * Fills the geo points once, so getMinGeoPoint/getMaxGeoPoint return values before any touch.
     * It waits until mProjection has been set by a create method or updateGeoPoints.
     */
    private void setInitialSelectionArea() {
        if (isFirstTime && this.mProjection != null) {
            // on the first draw, make sure min and max geo points are filled with the initial selection
            this.setMinGeoPoint((GeoPoint) this.mProjection.fromPixels(this.minXPoint, (int) (this.minYPoint + this.mRectHeight)));
            this.setMaxGeoPoint((GeoPoint) this.mProjection.fromPixels((int) (this.minXPoint + this.mRectWidth), this.minYPoint));
            isFirstTime = false;
        }
    }

    /**
     * Recomputes the min and max geo points of the selection from the map's current projection.
     * Should be called whenever the map view changes.
     * @param mapView is a MapView object
     */

    public void updateGeoPoints(final MapView mapView) {
        // Uses the same corner convention as ACTION_UP: min is bottom-left and max is top-right.
        this.mProjection = mapView.getProjection();
        {
            final GeoPoint minGeoPoint = (GeoPoint) this.mProjection.fromPixels(this.minXPoint, (int) (this.minYPoint + this.mRectHeight));
            this.setMinGeoPoint(minGeoPoint);
        }

        {
            final GeoPoint maxGeoPoint = (GeoPoint) this.mProjection.fromPixels((int) (this.minXPoint + this.mRectWidth), this.minYPoint);
            this.setMaxGeoPoint(maxGeoPoint);
        }
    }

    @Override
    public void draw(final Canvas c, final MapView mapView, final boolean shadow) {
        // Skipping shadow passes and animation frames avoids redrawing while the projection is in
        // flux. Below minZoom nothing is drawn, but the initial geo points are still filled.
        if (!shadow && !mapView.isAnimating()) {
            final int currentZoom = mapView.getZoomLevel();
            if (currentZoom >= minZoom) {
                Projection proj = mapView.getProjection();
                if (proj == null) {
                    return;
                }
                GeoPoint curCenter = (GeoPoint) proj.fromPixels(mScreenWidth / 2, mScreenHeight / 2);

                // The picture is re-recorded when the zoom changes or when the center crosses a
                // whole degree of latitude. For example, a center moving from 48.9° to 49.1° turns
                // 48 into 49 after the E6 value is divided by 1E6.
                if (currentZoom != lastZoomLevel || (int) (curCenter.getLatitudeE6() / 1E6) != (int) (lastLatitude / 1E6)) {
                    lastZoomLevel = currentZoom;
                    lastLatitude = curCenter.getLatitudeE6();
                    createRectangle(mapView);
                }

                // Each later rebuild replaces the recording, so an active handle drag overrides
                // the plain rectangle recorded above.
                if (isMultiTouchTopStarted && isMultiTouchBottomStarted) { // if gesture still on
                    createExpandableRectangle(mapView); // update bounds
                }

                /* Moving top rectangle */
                if (isTopMovable) {
                    createTopExpandableRect(mapView);
                }

                /* Moving bottom rectangle */
                if (isBottomMovable) {
                    createBottomExpandableRect(mapView);
                }

                // The picture is anchored at the projection's screen rectangle, shifted by the
                // offset, and sized to the picture's recorded dimensions rather than the full
                // screen.
                mBounds.set(proj.getScreenRect());
                mBounds.offset((int) xOffset, (int) yOffset);
                mBounds.set(mBounds.left, mBounds.top, (mBounds.left + this.mRectanglePicture.getWidth()), (mBounds.top + this.mRectanglePicture.getHeight()));
                c.drawPicture(this.mRectanglePicture, this.mBounds);
            }
            // This runs after the zoom check, so the initial selection is computed even when the
            // rectangle is hidden by minZoom.
            setInitialSelectionArea();
        }
    }

    /**
     * Records the committed rectangle: a stroked outline plus two translucent 40 px handles at the
     * top-left and bottom-right, all in picture-local coordinates starting at 0,0.
     */
    private void createRectangle(final MapView mapView) {
        this.mProjection = mapView.getProjection();

        if (this.mProjection != null) {
            // The recording is at least one dpi unit in each direction, so a smaller selection
            // still gets a full-size picture.
            final Canvas canvas = this.mRectanglePicture.beginRecording((int) Math.max(xdpi, mRectWidth), (int) Math.max(ydpi, mRectHeight));
            canvas.drawRect(0, 0, mRectWidth, mRectHeight, mRectPaint);
            canvas.drawRect(0, 0, 40, 40, mTouchPaint);
            canvas.drawRect(mRectWidth - 40, mRectHeight - 40, mRectWidth, mRectHeight, mTouchPaint);
            this.mRectanglePicture.endRecording();
        }
    }

    /**
     * Builds the rectangle from the left/right/top/bottom fields; the size grows by how far right
     * and bottom lie beyond the committed size measured from left and top.
     */
    private void createExpandableRectangle(final MapView mapView) {
        this.mProjection = mapView.getProjection();
        if (this.mProjection != null) {
            xDifference = right - (left + mRectWidth);
            yDifference = bottom - (top + mRectHeight);

            final Canvas canvas = this.mRectanglePicture.beginRecording((int) Math.max(xdpi, mRectWidth + xDifference), (int) Math.max(ydpi, mRectHeight + yDifference));
            canvas.drawRect(0, 0, mRectWidth + xDifference, mRectHeight + yDifference, mRectPaint);
            canvas.drawRect(0, 0, 40, 40, mTouchPaint);
            canvas.drawRect(mRectWidth + xDifference - 40, mRectHeight + yDifference - 40, mRectWidth + xDifference, mRectHeight + yDifference, mTouchPaint);
            this.mRectanglePicture.endRecording();
        }
    }

    /**
     * While the top-left handle is dragged, xOffset/yOffset follow the finger and
     * minXPoint/minYPoint still hold the old corner. Adding the difference keeps the bottom-right
     * edge fixed. Example: minX 50, offset 30 and width 320 give xDiff 20, a width of 340 and a
     * right edge at 370, as before.
     */
    private void createTopExpandableRect(final MapView mapView) {
        mProjection = mapView.getProjection();
        if (mProjection != null) {
            float xDiff = minXPoint - xOffset;
            float yDiff = minYPoint - yOffset;

            final Canvas canvas = this.mRectanglePicture.beginRecording((int) Math.max(xdpi, mRectWidth + xDiff), (int) Math.max(ydpi, mRectHeight + yDiff));
            canvas.drawRect(0, 0, mRectWidth + xDiff, mRectHeight + yDiff, mRectPaint);
            canvas.drawRect(0, 0, 40, 40, mTouchPaint);
            canvas.drawRect(mRectWidth + xDiff - 40, mRectHeight + yDiff - 40, mRectWidth + xDiff, mRectHeight + yDiff, mTouchPaint);
            this.mRectanglePicture.endRecording();
        }
    }

    private void createBottomExpandableRect(final MapView mapView) {
        mProjection = mapView.getProjection();
        if (mProjection != null) {
            // Keeps the dragged corner at least two handle sizes (80 px) right of and below the
            // top-left, so the two handles cannot overlap.
            if (mCurrentX < this.minXPoint + HOLDER_AREA_SIZE * 2)
                mCurrentX = (int) (minXPoint + HOLDER_AREA_SIZE * 2);

            if (mCurrentY < this.minYPoint + HOLDER_AREA_SIZE * 2)
                mCurrentY = (int) (minYPoint + HOLDER_AREA_SIZE * 2);

            // Stops the bottom edge at mMapHeight and records that the limit was hit, which
            // ACTION_UP uses to clamp the final size.
            if (mCurrentY > mMapHeight) {
                mCurrentY = mMapHeight;
                isBottomReached = true;
            } else {
                isBottomReached = false;
            }

            // The new size is the distance from the committed top-left to the finger. Example:
            // minX 50, width 320 and a finger at x 500 give xDiff 130, a width of 450 and a right
            // edge at 500.
            float xDiff = mCurrentX - (minXPoint + mRectWidth);
            float yDiff = mCurrentY - (minYPoint + mRectHeight);

            final Canvas canvas = this.mRectanglePicture.beginRecording((int) Math.max(xdpi, mRectWidth + xDiff), (int) Math.max(ydpi, mRectHeight + yDiff));
            canvas.drawRect(0, 0, mRectWidth + xDiff, mRectHeight + yDiff, mRectPaint);
            canvas.drawRect(0, 0, 40, 40, mTouchPaint);
            canvas.drawRect(mRectWidth - 40 + xDiff, mRectHeight - 40 + yDiff, mRectWidth + xDiff, mRectHeight + yDiff, mTouchPaint);
            this.mRectanglePicture.endRecording();
        }
    }

    @Override
    public boolean onLongPress(final MotionEvent event, final MapView mapView) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        setCurrentPosition(x, y);

        /* Checking the touch is on first rect or not; For moving top rectangle */
        if (x > minXPoint - HOLDER_AREA_OFFSET && x < (minXPoint + HOLDER_AREA_SIZE + HOLDER_AREA_OFFSET) && y > minYPoint - HOLDER_AREA_OFFSET && y < (minYPoint + HOLDER_AREA_SIZE + HOLDER_AREA_OFFSET)) {
            isTopMovable = true;
            isBottomMovable = false;
            isMovable = false;
        }

        /* Checking the touch is on 2nd rect or not; For moving bottom rectangle */
        else if (x > minXPoint + mRectWidth - HOLDER_AREA_SIZE - HOLDER_AREA_OFFSET && x < minXPoint + mRectWidth + HOLDER_AREA_OFFSET && y > minYPoint + mRectHeight - HOLDER_AREA_SIZE - HOLDER_AREA_OFFSET && y < minYPoint + mRectHeight + HOLDER_AREA_OFFSET) {
            isMovable = false;
            isTopMovable = false;
            isBottomMovable = true;
        }
        /* Checking the touch is in between the overlay; For moving the overlay */
        else if (x > minXPoint && x < minXPoint + mRectWidth && y > minYPoint && y < minYPoint + mRectHeight) {
            isMovable = true;
            isBottomMovable = false;
            isTopMovable = false;
            x = x - (int) (mRectWidth / 2);
            y = y - (int) (mRectHeight / 2);
            setOffset(x, y);
        }

        return super.onLongPress(event, mapView);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event, final MapView mapView) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        setCurrentPosition(x, y);

        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:

                // Centers the rectangle on the finger, then pins it inside the screen width and
                // above mMapHeight. Example: width 320 on a 1080 px screen with x 1000 gives 1160
                // > 1080, so minX becomes 760.
                if (isMovable) {
                    minXPoint = x - (int) (mRectWidth / 2);
                    minYPoint = y - (int) (mRectHeight / 2);

                    if (x < mRectWidth / 2) minXPoint = 0;
                    if (y < mRectHeight / 2) minYPoint = 0;
                    if (x + mRectWidth / 2 > mScreenWidth) minXPoint = (int) (mScreenWidth - mRectWidth);
                    if (y + mRectHeight / 2 > mMapHeight) minYPoint = (int) (mMapHeight - mRectHeight);

                    setOffset(minXPoint, minYPoint);
                }

                // The top-left corner follows the finger, but stays at least 80 px above and left
                // of the fixed bottom-right edge, and never above row 0.
                if (isTopMovable) {
                    if (y <= 0) y = 0;
                    if (y > (minYPoint + mRectHeight - (HOLDER_AREA_SIZE * 2))) y = (int) (minYPoint + mRectHeight - (HOLDER_AREA_SIZE * 2));
                    if (x > (minXPoint + mRectWidth - (HOLDER_AREA_SIZE * 2))) x = (int) (minXPoint + mRectWidth - (HOLDER_AREA_SIZE * 2));
                    setOffset(x, y);
                }

                // Expandable second rectangle/bounds
                if (isBottomMovable) {
                    isBottomMoved = true;
                    setOffset(minXPoint, minYPoint);
                }
                // refresh map
                mapView.invalidate();
                break;

            case MotionEvent.ACTION_UP:

                // Move rectangle
                if (isMovable) {
                    minXPoint = x - (int) (mRectWidth / 2);
                    minYPoint = y - (int) (mRectHeight / 2);

                    if (x < mRectWidth / 2) minXPoint = 0;
                    if (y < mRectHeight / 2) minYPoint = 0;
                    if (x + mRectWidth / 2 > mScreenWidth) minXPoint = (int) (mScreenWidth - mRectWidth);
                    if (y + mRectHeight / 2 > mMapHeight) minYPoint = (int) (mMapHeight - mRectHeight);
                }

                // Turns the dragged offset into the new committed corner and enlarges the size by
                // the same amount, so the bottom-right edge stays where it was.
                if (isTopMovable) {
                    float xDiff = minXPoint - xOffset;
                    float yDiff = minYPoint - yOffset;

                    mRectWidth = (int) (mRectWidth + xDiff);
                    mRectHeight = (int) (mRectHeight + yDiff);

                    minXPoint = (int) xOffset;
                    minYPoint = (int) yOffset;
                }

                //Multitouch Bottom
                if (isBottomMovable) {
                    if (mCurrentX < minXPoint + HOLDER_AREA_SIZE * 2) mCurrentX = (int) (minXPoint + HOLDER_AREA_SIZE * 2);
                    if (mCurrentY < minYPoint + HOLDER_AREA_SIZE * 2) mCurrentY = (int) (minYPoint + HOLDER_AREA_SIZE * 2);
                    if (isBottomReached && y > mMapHeight) mCurrentY = mMapHeight;

                    if (isBottomMoved) {
                        float xDiff = mCurrentX - (minXPoint + mRectWidth);
                        float yDiff = mCurrentY - (minYPoint + mRectHeight);

                        mRectWidth = (int) (mRectWidth + xDiff);
                        mRectHeight = (int) (mRectHeight + yDiff);

                        isBottomMoved = false;
                    }
                }

                // Clearing every mode here means the next gesture needs a new long press before it
                // can move or resize.
                isBottomMovable = false;
                isTopMovable = false;
                isMovable = false;

                // save geo points
                {
                    // Converts the committed pixel corners to geo points through the current
                    // projection, so callers see the selection in map coordinates right after the
                    // finger lifts.
                    mProjection = mapView.getProjection();

                    final GeoPoint minGeoPoint = (GeoPoint) this.mProjection.fromPixels(minXPoint, (int) (minYPoint + mRectHeight));

                    setMinGeoPoint(minGeoPoint);

                    final GeoPoint maxGeoPoint = (GeoPoint) this.mProjection.fromPixels((int) (minXPoint + mRectWidth), minYPoint);
                    setMaxGeoPoint(maxGeoPoint);
                }
                break;
        }
        return super.onTouchEvent(event, mapView);
    }

    private void setMinGeoPoint(GeoPoint geo) {
        this.mMinGeoPoint = geo;
    }

    private void setMaxGeoPoint(GeoPoint geo) {
        this.mMaxGeoPoint = geo;
    }

    public GeoPoint getMinGeoPoint() {
        return mMinGeoPoint;
    }

    public GeoPoint getMaxGeoPoint() {
        return mMaxGeoPoint;
    }
}
