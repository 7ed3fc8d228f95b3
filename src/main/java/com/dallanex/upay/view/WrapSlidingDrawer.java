package com.dallanex.upay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * A SlidingDrawer that measures to handle plus offset plus content instead of taking all offered
 * space.
 */
public class WrapSlidingDrawer extends SlidingDrawer {

	private boolean mVertical;   
	private int mTopOffset;   
	
	public WrapSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Missing attributes default to 0: horizontal orientation and no top offset.
		final int orientation = attrs.getAttributeIntValue("android", "orientation", 0);  
        mTopOffset = (int)attrs.getAttributeIntValue("android", "topOffset", 0);  
        mVertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);  
	}
	
	public WrapSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final int orientation = attrs.getAttributeIntValue("android", "orientation", 0);  
        mTopOffset = (int)attrs.getAttributeIntValue("android", "topOffset", 0);  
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
       View handle = (View)getHandle();  
       View content = (View)getContent();
       
       measureChild(handle, widthMeasureSpec, heightMeasureSpec); 		// measure the handle first, because we need the handle's mesaured size  

       // Size the content view.  
       if (mVertical) {  
           // Content gets what remains after the handle and offset, in the parent's mode. Example:
           // 800 px offered, 60 px handle, 20 px offset gives 720 px.
           final int contentHeightSpec = MeasureSpec.makeMeasureSpec(heightSpecSize - handle.getMeasuredHeight() - mTopOffset, heightSpecMode);   
           content.measure(widthMeasureSpec, contentHeightSpec);  

           // Height is the space actually used; width is the wider of content and handle.
           computedHeight = handle.getMeasuredHeight() + mTopOffset + content.getMeasuredHeight();  
           computedWidth = content.getMeasuredWidth();  
           // Adjust width to make sure handle fits.  
           computedWidth = (handle.getMeasuredWidth() > computedWidth) ? handle.getMeasuredWidth() : computedWidth;  
       } else {  
           final int contentWidthSpec = MeasureSpec.makeMeasureSpec(widthSpecSize - handle.getMeasuredWidth() - mTopOffset, widthSpecMode);  
           getContent().measure(contentWidthSpec, heightMeasureSpec);  

           computedWidth = handle.getMeasuredWidth() + mTopOffset + content.getMeasuredWidth();  
           computedHeight = content.getMeasuredHeight();  
           // Adjust height to make sure the handle fits.  
           computedHeight = (handle.getMeasuredHeight() > computedHeight) ? handle.getMeasuredHeight() : computedHeight;  
       }  

       // Reports the measured sum, not the offered size, even under an exact spec.
       setMeasuredDimension(computedWidth, computedHeight); 
   }
}
