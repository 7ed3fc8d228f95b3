/*
 * A SlidingDrawer that sizes itself to its handle and content instead of taking all the space it
 * is offered. Both constructors read orientation and topOffset in the same way, using
 * SlidingDrawer's defaults. onMeasure measures the handle first and gives the content whatever
 * space is left along the drawer's axis. It then reports handle plus offset plus content along
 * that axis, and the larger of the two across it.
 */
package com.dallanex.upay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class WrapSlidingDrawer extends SlidingDrawer {

	private boolean mVertical;   
	private int mTopOffset;   
	
	/** android:orientation 与 android:topOffset，按资源id升序 */
	private static final int[] ATTRS = {android.R.attr.orientation, android.R.attr.topOffset};
	
	public WrapSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Missing attributes default as in SlidingDrawer: vertical orientation and no top offset.
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		// Index 0 and 1 follow the order of ATTRS; a missing orientation counts as vertical.
		final int orientation = a.getInt(0, SlidingDrawer.ORIENTATION_VERTICAL);  
        // The offset is read in pixels and is 0 when absent; it is subtracted from the content's
        // space and added back into the total.
        mTopOffset = a.getDimensionPixelSize(1, 0);  
        a.recycle();
        mVertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);  
	}
	
	/**
	 * Repeats the attribute reading of the three-argument constructor, so both must be changed
	 * together.
	 */
	public WrapSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		final int orientation = a.getInt(0, SlidingDrawer.ORIENTATION_VERTICAL);  
        mTopOffset = a.getDimensionPixelSize(1, 0);  
        a.recycle();
        mVertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);  
	}

   @Override  
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
	   final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);  
       final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);  
       final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);  
       final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);  
       
       int computedWidth = 0;  
       int computedHeight = 0;
       View handle = getHandle();  
       View content = getContent();
       
       measureChild(handle, widthMeasureSpec, heightMeasureSpec); 		// measure the handle first, because we need the handle's mesaured size  

       // Size the content view.  
       if (mVertical) {  
           // The parent's mode is kept and only the size is reduced by the handle height and the
           // offset; under UNSPECIFIED the size has no effect.
           final int contentHeightSpec = MeasureSpec.makeMeasureSpec(heightSpecSize - handle.getMeasuredHeight() - mTopOffset, heightSpecMode);   
           content.measure(widthMeasureSpec, contentHeightSpec);  

           // Example: vertical drawer, AT_MOST 1000 high, handle 80x48, offset 0. The content spec
           // becomes AT_MOST 952; content measuring 300x400 gives 448 high and max(300, 80) = 300
           // wide.
           computedHeight = handle.getMeasuredHeight() + mTopOffset + content.getMeasuredHeight();  
           computedWidth = content.getMeasuredWidth();  
           // Adjust width to make sure handle fits.  
           computedWidth = (handle.getMeasuredWidth() > computedWidth) ? handle.getMeasuredWidth() : computedWidth;  
       } else {  
           // Horizontal case: the handle width and the offset come out of the width, and the
           // height spec is passed on unchanged.
           final int contentWidthSpec = MeasureSpec.makeMeasureSpec(widthSpecSize - handle.getMeasuredWidth() - mTopOffset, widthSpecMode);  
           getContent().measure(contentWidthSpec, heightMeasureSpec);  

           computedWidth = handle.getMeasuredWidth() + mTopOffset + content.getMeasuredWidth();  
           computedHeight = content.getMeasuredHeight();  
           // Adjust height to make sure the handle fits.  
           computedHeight = (handle.getMeasuredHeight() > computedHeight) ? handle.getMeasuredHeight() : computedHeight;  
       }  

       // The wrapped size is reported as computed, so under an EXACTLY spec the drawer can be
       // smaller than the size offered.
       setMeasuredDimension(computedWidth, computedHeight); 
   }
}
