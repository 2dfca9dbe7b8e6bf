/*
 * Shows ad views in a full-screen, title-less dialog whose content is a single FrameLayout.
 * Supported ad views are moved from any current parent into that frame at full size, and the
 * owning EvsalinView adds the close button each time the dialog starts. A back press also closes
 * the owner view, and click and dismiss listeners are attached to the frame and the dialog.
 */
package com.evsalin.sdk.lib.and;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsalin.sdk.lib.and.richmedia.EvsalinMraidView;

@SuppressWarnings("deprecation")
class InterstitialDialog extends Dialog 
{
	final EvsalinView owner;
	ViewGroup contentFrame = null;
		
	public InterstitialDialog(EvsalinView owner, Context context)
	{
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		
		this.owner = owner;
		
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		contentFrame = new FrameLayout(getContext());
		
		setContentView(contentFrame, fp);
    	contentFrame.setOnClickListener(new DialogContentClickListener(this));
		 
		 this.setOnDismissListener(new DialogDismissListener(this));
	}
	
   
    /**
     * Views of any other type are ignored without error.
     */
    public void addSupportedView(View child)
    {
    	/*
    	 * This only adds a view if it's one we support in an interstitial.
    	 */
    	if (child instanceof ImageAdView || child instanceof EvsalinVideoView || child instanceof TextAdView || child instanceof EvsalinMraidView || child instanceof AdContentView)
    	{
    		//don't do anything if the view is already here
    		if (child.getParent() == contentFrame)
    			return;
    		
    		// if the child is still parented, remove the child from its parent
    		if (child.getParent() != null)
    		{
    			// A view can have only one parent, so it is detached before it is added to the
    			// frame.
    			ViewGroup vp = (ViewGroup)child.getParent();
    			vp.removeView(child);
    		}
    		
    		
    		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    		contentFrame.addView(child, fp);
   
    		
    	}
    }
    
    /**
     * Unlike addSupportedView, any view is accepted; the owner clears the frame's children first,
     * then adds the close button on top of the new view.
     */
    public void addViewWithCloseButton(View child)
    {
    	owner.cleanupChildViews(contentFrame);
    	
    	FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		contentFrame.addView(child, fp);
		
    	owner.vAddCloseButton(contentFrame);
    }
    
    @Override
    public void onBackPressed()
    {
    	
    	super.onBackPressed();
    	// Runs after the dialog's own back handling, so the owner's view is closed as well.
    	owner.vCloseView();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	// Runs every time the dialog is shown, so the close button is added again on each show.
    	owner.vAddCloseButton(contentFrame);
    }
    
   
}
