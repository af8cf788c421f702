/*
 * Lays out one remote page's buttons at absolute positions. onMeasure sizes each child to exactly
 * its scaled width and height, and onLayout places it at its own x and y within the page, so each
 * button fixes its own box and the page does no flow layout.
 */
package com.welrilio.irplay.view;

import android.content.Context;
import android.view.ViewGroup;

/**
 * One page of a remote: places each RemoteImageButton child at its position, with its scaled
 * size.
 */
public class RemoteButtonView extends ViewGroup {

	// page is this view's place in the VerticalPager; the pager's order of children decides it.
	public RemoteButtonView(Context context, int page) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0, j = getChildCount(); i < j; i++) {
			// Every child must be a RemoteImageButton; any other view fails the cast.
			RemoteImageButton rib = (RemoteImageButton) getChildAt(i);
			rib.measure(MeasureSpec.makeMeasureSpec(rib.getScaledWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(rib.getScaledHeight(), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0, j = getChildCount(); i < j; i++) {
			RemoteImageButton rib = (RemoteImageButton) getChildAt(i);
			rib.layout(rib.getPosX(), rib.getPosY(),
					rib.getPosX() + rib.getScaledWidth(), rib.getPosY() + rib.getScaledHeight());
		}
	}
}
