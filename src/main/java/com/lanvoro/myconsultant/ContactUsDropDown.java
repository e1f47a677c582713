/*
 * Draws a bitmap as a drop-down panel that the user drags vertically, then rolls it fully up or
 * back to rest on release. Its position lives in mRegion, which serves both for hit-testing
 * touches and for offsetting the drawing. onTouchEvent moves that region while dragging and hands
 * release to touchClose, whose thread steps it a pixel at a time and posts invalidate to the UI
 * thread. onDraw asks the activity named by setCurrentActivity to close the panel once it is high
 * enough.
 */
package com.lanvoro.myconsultant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ContactUsDropDown extends RelativeLayout {
	
    private Bitmap mImage;
    private Context mCtx;
    private String mCurrentActName;
    
    private final Point mStartPosition = new Point();
    private final Region mRegion = new Region();
    private final Paint  mPaint = new Paint();

    private final Point  mSize = new Point();
    private Handler mHandler = new Handler();
    /** The thread rolling the drop-down, if any. A roll stops once it is no longer this one. */
    private volatile Thread mRoller;

    public ContactUsDropDown(Context ctx) {
        super(ctx);
        this.mCtx = ctx;
        setPosition(0, 0);
    }
    
    public ContactUsDropDown(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.mCtx = ctx;
        setPosition(0, 0);
    }
    
    public void setCurrentActivity(String currentActivity) {
        this.mCurrentActName = currentActivity;
    }

    public final Bitmap getImage() {
        return mImage;
    }
    
    public final void setImage(Bitmap image) {
        this.mImage = image;
        setSize(mImage.getWidth(), mImage.getHeight());
        setPosition(0, 0);
    }
    
    public final void clearImage() {
        this.mImage = null;
    }

    /**
     * The region takes its extent from the current mSize, so the size must be set first; the
     * constructors call this with size 0, giving an empty region until setImage.
     */
    public final synchronized void setPosition(int x, int y) {
        mRegion.set(x, y, x + mSize.x, y + mSize.y);
    }

    public final synchronized Point getPosition() {
        Rect bounds = mRegion.getBounds();
        return new Point(bounds.left, bounds.top);
    }
    
    public final synchronized void setSize(int width, int height) {
        mSize.x = width;
        mSize.y = height;
        Rect bounds = mRegion.getBounds();
        // set the region around the new position
        mRegion.set(bounds.left, bounds.top, bounds.left + width, bounds.top + height);
    }
    
    /**
     * Returns the live mSize object, not a copy.
     */
    public final Point getSize() {
        return mSize;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Point position = getPosition();
        canvas.translate(0, position.y);
        // The offsets add up: translating by y and drawing at y/10 with integer division puts the
        // image top at -110 when y = -100, and at -115 when y = -105.
        canvas.drawBitmap(mImage, 0, position.y/10, mPaint);
        // Once rolled far enough up, let the hosting activity close the drop-down
        if (position.y < -280) {
			if(mCurrentActName.equals("QuickCalc")) {
				((QuickCalc) mCtx).closeDropDown();
			} else if(mCurrentActName.equals("VehicleExp")) {
				((VehicleExpense) mCtx).closeDropDown();
			} else if(mCurrentActName.equals("VehicleExpEdit")) {
				((VehicleExpEdit) mCtx).closeDropDown();
			}
        }
    }
    
    // Synchronized with the roll threads, which move the same region.
    public synchronized boolean onTouchEvent(MotionEvent event) {
    	boolean contains = mRegion.contains((int)event.getX(), (int)event.getY());
    	if (!contains) {
    		return super.onTouchEvent(event);
    	} 
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		// Catching the drop-down stops a roll that is under way.
    		mRoller = null;
    		mStartPosition.x = (int) event.getX();
    		mStartPosition.y = (int) event.getY();
    	} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
    		int x = (int) event.getX() - mStartPosition.x;
    		int y = (int) event.getY() - mStartPosition.y;
    		// Blocks any drag that would take the top below 0, its resting place; x is not
    		// clamped.
    		if (getPosition().y + y  > 0) y = 0;
    		mRegion.translate(x, y);
    		mStartPosition.x = (int) event.getX();
    		mStartPosition.y = (int) event.getY();
    		invalidate();
    	} else {
    		touchClose();
    		return super.onTouchEvent(event);
    	}
     	return true;
	}

	// Rolls the drop-down fully up if dragged far enough, otherwise back down. The new roll
	// replaces one still running.
	private void touchClose() {
		// A release above -50 rolls up: from -60 it takes 291 one-pixel steps of 3 ms to reach
		// -351, while from -30 it rolls down 30 steps of 5 ms to 0.
		if (getPosition().y < -50) {
			mRoller = new Thread(new Runnable() {
				@Override
				public void run() {
					while (getPosition().y > -351 && mRoller == Thread.currentThread()) { 
						rollUp();
						mHandler.post(new Runnable() {
							public void run() {
								invalidate();
							}
						});
					}
				}
			});
			mRoller.start();
		}
		if (getPosition().y >= -50) {
			mRoller = new Thread(new Runnable() {
				@Override
				public void run() {
					while (getPosition().y < 0 && mRoller == Thread.currentThread()) {
						rollDown();
						mHandler.post(new Runnable() {
							public void run() {
								invalidate();
							}
						});
					}
				}
			});
			mRoller.start();
		}
	}
	
	private void rollUp() {
	     try {
			Thread.sleep(3); 
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Passing x = 0 returns the panel to its left edge, undoing any horizontal drag; the
		// synchronized setPosition keeps this step from interleaving with a touch.
		setPosition(0, getPosition().y-1);
	}
	
	private void rollDown() {
	     try {
			Thread.sleep(5); 
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Rolling down is slower, at 5 ms per pixel against 3 ms going up.
		setPosition(0, getPosition().y+1);
	}
}
