/*
 * Pans and zooms its children as one canvas. dispatchTouchEvent first lets handleTransform update
 * the offset (x, y) and the zoom from one-finger drags or two-finger pinches, then remaps the
 * event into child coordinates before passing it on. dispatchDraw applies the same offset and zoom
 * when drawing, and invalidateChildInParent maps child dirty areas back to screen pixels. onLayout
 * records the largest child size, which transform and zoom use to keep the content within margin
 * of the edges. saveState and loadState carry the offset, zoom and margin through a Bundle.
 */
package com.welrevo.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class CustomView extends FrameLayout implements View.OnTouchListener {
	/**
	 * Pan offset in child units: a child point p is drawn at screen position (p + x) * zoom.
	 */
	private float x,y;
	private Point prev;
	private float zoom;
	private int margin;
	private float previousDistance;
	/**
	 * Largest measured child size, refreshed in onLayout; both are zero until the first layout.
	 */
	private int childrenWidth;
	private int childrenHeight;
	
	public CustomView(Context context) {
		super(context);
		x=0;
		y=0;
		prev = new Point(0,0);
		zoom = 1;
		margin = 0;
		previousDistance = 0;
		setClipChildren(false);
		setOnTouchListener(this);
	}
	
	public void setInitialZoom(int desiredSize, int screenDpi) {
		// Float division keeps the fraction: 320 and 160 give a zoom of 2.
		zoom = ((float)desiredSize)/((float)screenDpi);		
	}
	
	public void setMargin(int newValue) {
		margin = newValue;
	}
	
	public void transform(float deltaX, float deltaY) {
		// Can't move if we've gone past the children, unless it'll bring us back in
		if ((deltaX < 0) && (x+deltaX+childrenWidth < getWidth()/zoom - margin)) {
			// The step is cut so the content's right edge lands on width / zoom - margin. With
			// width 1000, zoom 2, margin 10, childrenWidth 600, x -80 and deltaX -50, the edge
			// would reach 470, below 490, so deltaX becomes 490 + 80 - 600 = -30. A positive
			// result is zeroed so the content is never pushed further out.
			deltaX = ((float)getWidth())/zoom - margin - x - childrenWidth;
			if (deltaX > 0) {
				deltaX = 0;
			}
		}
		// x may not exceed margin, so the content's left edge stays at most margin units in from
		// the left.
		if ((deltaX > 0) && x+deltaX > margin) {
			deltaX = margin - x;
			if (deltaX < 0) {
				deltaX = 0;
			}
		}

		if ((deltaY > 0) && y+deltaY > margin) {
			deltaY = margin - y;
			if (deltaY < 0) {
				deltaY = 0;
			}
		}
		if ((deltaY < 0) && (y+deltaY+childrenHeight < getHeight()/zoom - margin)) {
			deltaY = ((float)getHeight())/zoom - margin - y - childrenHeight;
			if (deltaY > 0) {
				deltaY = 0;
			}
		}

		x+=deltaX;
		y+=deltaY;
	}
	
	public float zoom(float amount) {
		if (zoom+amount < 0) {
			// A change that would make zoom negative is refused, returning 0 and leaving zoom and
			// the display as they are.
			return 0;
		}
		// Can't zoom out too much if it brought us to the far edge
		if ((amount < 0) && ( childrenWidth + margin*2 < getWidth()/(zoom+amount))) {
			// Zoom may not drop below width / (childrenWidth + 2 * margin). With width 1000,
			// childrenWidth 480 and margin 10 the floor is 2, so zoom 2.5 with amount -1 becomes
			// amount -0.5.
			amount = ((float)getWidth())/((float)(childrenWidth + margin *2)) - zoom;
			if (amount > 0) {
				amount = 0;
			}
		}
		// Runs on the amount already cut by the width check, so the stricter of the two limits
		// wins.
		if ((amount < 0) && ( childrenHeight + margin*2 < getHeight()/(zoom+amount))) {
			amount = ((float)getHeight())/((float)(childrenHeight + margin *2)) - zoom;
			if (amount > 0) {
				amount = 0;
			}
		}
		zoom+=amount;
		invalidate();
		// The applied amount is returned, which handleTransform needs to keep the pinch midpoint
		// fixed.
		return amount;
	}
	
	public void saveState(Bundle outState) {
		outState.putFloat("X",x);
		outState.putFloat("Y",y);
		outState.putFloat("Zoom",zoom);
		outState.putInt("Margin",margin);
	}
	
	public void loadState(Bundle state) {
		if (state != null) {
			x = state.getFloat("X");
			y = state.getFloat("Y");
			zoom = state.getFloat("Zoom");
			margin = state.getInt("Margin");
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		childrenWidth = 0;
		childrenHeight = 0;
		// Spec value 0 is MeasureSpec.UNSPECIFIED, so each child reports its natural size; the
		// largest width and height are kept separately, possibly from different children.
		measureChildren(0,0);
		for (int i=0; i<getChildCount(); i++) {
			if (getChildAt(i).getMeasuredHeight() > childrenHeight) {
				childrenHeight = getChildAt(i).getMeasuredHeight();
			}
			if (getChildAt(i).getMeasuredWidth() > childrenWidth) {
				childrenWidth = getChildAt(i).getMeasuredWidth();
			}
		}
		
		int bottom = t+childrenHeight;
		int right = l+childrenWidth;
		
		// When the view is wider than tall, the children's width and height are swapped in the
		// bounds handed to FrameLayout.
		if (getWidth() > getHeight()) {
			bottom = t+childrenWidth;
			right = l+childrenHeight;
		}
		
		
		super.onLayout(changed,l,t,right,bottom);
	}

	/*
	 *********************************
	 *	Handle Touch Events
	 *********************************
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true marks every event delivered to the listener as consumed.
		super.onTouchEvent(event);
    	
        return true;
    }
    
    public void handleTransform(MotionEvent event) {
    	if (event.getPointerCount() == 1) {
    		switch (event.getActionMasked()) {
	    		case MotionEvent.ACTION_MOVE:
					float deltaX = event.getX()-prev.x;
					float deltaY = event.getY()-prev.y;
					prev.set(event.getX(), event.getY());
					transform(deltaX,deltaY);
					
					// Set up hover for if click
					if ((Math.abs(deltaX) > 10) || (Math.abs(deltaY) > 10)) {
						// dispatchTouchEvent passes this same event on, so a step of more than 10
						// pixels reaches the children as a cancel and a press under the finger is
						// not taken as a click.
						event.setAction(MotionEvent.ACTION_CANCEL);
					}
					
					invalidate();
					break;
				case MotionEvent.ACTION_DOWN:
					prev.set(event.getX(),event.getY());
					break;				
    		}
    	} else {
    		int pointer = event.getActionIndex();
    		// Only the first two pointers are tracked; an action index of 2 or more is ignored.
    		if (pointer <= 1) {
    			Point point1 = new Point(event.getX(0),event.getY(0));
    			Point point2 = new Point(event.getX(1),event.getY(1));
		        switch (event.getActionMasked()) {
		        	case MotionEvent.ACTION_MOVE:		        	
			        	float distance = (float)Math.sqrt(Math.pow(point1.x-point2.x, 2) + Math.pow(point1.y-point2.y, 2));
			    		// Change in finger spread relative to the larger spread, so it lies in
			    		// (-1, 1]: going from 100 to 120 pixels gives 20/120, about 0.17.
			    		float amount = (distance-previousDistance)/Math.max(previousDistance,distance);
			        	float xMid = (point1.x + point2.x)/2;
			        	float yMid = (point1.y + point2.y)/2;
			        
			        	float finalAmount = zoom(amount);
			    		// Shifts the offset so the child point under the midpoint stays put: with
			    		// midpoint 200 and zoom going from 1 to 2, xTrans is 200 - 100 = 100 and x
			    		// drops by 100, and 200/2 + 100 is still 200. x and y are set directly,
			    		// without transform's clamping.
			    		float xTrans = xMid/(zoom-finalAmount) - xMid/(zoom);
			        	float yTrans = yMid/(zoom-finalAmount) - yMid/(zoom);		        	
			        	x = x + (-1)*xTrans;
			        	y = y + (-1)*yTrans;
					
			    		previousDistance = distance;
			        
			        	invalidate();
			        	break;
			        // ACTION_POINTER_1_DOWN has the same value as ACTION_POINTER_DOWN, so this
			        // matches any added finger; seeding previousDistance makes the first pinch
			        // step measure from the real spread.
			        case MotionEvent.ACTION_POINTER_1_DOWN:
			        	previousDistance = (float)Math.sqrt(Math.pow(point1.x-point2.x, 2) + Math.pow(point1.y-point2.y, 2));
			        
			        	// allow buttons to remove focus, in case finger released over them - don't want them displayed as pressed
			        	event.setAction(MotionEvent.ACTION_CANCEL);
			        	break;
			        case MotionEvent.ACTION_POINTER_1_UP:
			        	// The finger that stays becomes the drag anchor, so the next one-finger
			        	// move does not jump by the gap between fingers.
			        	if (pointer == 0) {
			        		prev = point2;
			        	} else {
			        		prev = point1;
			        	}
			        	break;
		        }
    		}
    	}
    }
    

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		handleTransform(event);
		// Maps the first pointer from screen to child coordinates, s / zoom - x, the inverse of
		// the drawing transform; handleTransform runs first so it sees raw screen positions.
		event.setLocation((-x*zoom + event.getX(0))/zoom, (-y*zoom + event.getY(0))/zoom);
		
    	return super.dispatchTouchEvent(event);
	}



	
    /*
     *********************************
     * Drawing Code
     *********************************
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {   	
		int height = getHeight() > childrenHeight ? getHeight() : childrenHeight;
		int width = getWidth() > childrenWidth ? getWidth() : childrenWidth;
		// Clips to the larger of the view and the children, replacing any clip set by the parent.
		canvas.clipRect(0,0,width,height,Region.Op.REPLACE);
		
		// Saved before the offset and zoom, so that restore undoes them.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.translate(x*zoom,y*zoom);
		canvas.scale(zoom,zoom);
		
		super.dispatchDraw(canvas);	
		
		canvas.restore();
    }
    
    public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
    	// Converts a child-space dirty rectangle to screen pixels with the same (p + x) * zoom
    	// rule as dispatchDraw: left 10 with x 5 and zoom 2 becomes 30, and the int casts
    	// truncate.
    	dirty.set((int)((dirty.left+x)*zoom), (int)((dirty.top+y)*zoom), (int)((dirty.right+x)*zoom), (int)((dirty.bottom+y)*zoom));
		return super.invalidateChildInParent(location, dirty);
	}

	/*
     * ********************************
     * Private Methods & Classes
     *  ********************************
     */
    private class Point{
    	public float x;
    	public float y;
    	
    	public Point(float X, float Y) {
    		x = X;
    		y = Y;
    	}
    	
    	public void set(float X, float Y) {
    		x = X;
    		y = Y;
    	}
    }

}
