package com.ixlerel.dev291430.app1199512;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * <code>GridLayoutManager</code> extension that automatically increases the number of columns on layout changes in order to achieve equal width and height per column.<br>
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

	/**
	 * A weak reference, so this manager does not keep a detached RecyclerView alive.
	 */
	protected WeakReference<RecyclerView> recyclerViewRef;
	protected int spanCount;


	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
		recyclerViewRef = new WeakReference<RecyclerView>(null);
	}
	
	
	
	/**
	 * Calculates the number of new spans by trying to reach an equal column width close to an equal column height within a range from the given span count to a span count which is the given one increased by eight.
	 * @param ref The initial span count as reference for increments.
	 * @return The calculated span count.
	 */
	protected final int calculateSpanCount(int ref) {
		RecyclerView recyclerView = recyclerViewRef.get();
		if (recyclerView == null) {
			return ref;
		}
		
		// A width of 0 means there has been no layout yet. The listener recalculates once and then
		// removes itself.
		if (recyclerView.getWidth() == 0) {
			// recycler view was not laid out yet
			
			// recalculate once the layout has happened
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
			return ref;
		
		} else {
		
			Context context = recyclerView.getContext();
			int result = ref;
			if (ThemeUtils.isTabletLandscape(context)) {
				// tablet in landscape mode
				int width = recyclerView.getWidth();
				int displayHeight = ThemeUtils.getDisplayHeight(context);
				// The target cell height is the display height split across the starting span
				// count.
				int height = displayHeight / ref;
				int minDiff = Integer.MAX_VALUE;
				int maxDiff = Integer.MAX_VALUE;
				// This tries spans ref to ref+8 and stops once the difference grows. Example:
				// width 1200, display height 800, ref 2 gives a height of 400. Span 2 gives diff
				// 200, span 3 gives diff 0 and span 4 gives diff 100, which stops the loop with
				// result 3.
				for (int i = 0; i < 9; i++) {
					int span = ref + i;
					int cellDimW = width / span;
					int diff = Math.abs(cellDimW - height);
					if (diff < minDiff) {
						minDiff = diff;
						result = span;
					} else if (diff > maxDiff) {
						// difference is no longer shrinking
						break;
					}
					maxDiff = diff;
				}
				
			} else {
				// all other configurations keep the given span count
				recyclerView.getWidth();
			}
			return result;
		
		}
	}

	
	/**
	 * Whenever this <code>RecyclerView.LayoutManager</code> gets attached to a <code>RecyclerView</code>, this method gets called.<br>
	 * In this case a <code>WeakReference</code> is saved for the <code>RecyclerView</code> and the span count gets recalculated and set.
	 * @param view The <code>RecyclerView</code> this <code>RecyclerView.LayoutManager</code> is bound to.
	 */
	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		recyclerViewRef = new WeakReference<RecyclerView>(view);
		// The result is applied without replacing the base span count, so each attach starts
		// from the same ref.
		super.setSpanCount(calculateSpanCount(spanCount));
	}
	
	
	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		recyclerViewRef = new WeakReference<RecyclerView>(null);
	}
	

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		// save the span count separately in order to start the calculation from its value for each size change
		this.spanCount = spanCount;
	}

	
	
	protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

		private RecyclerView recyclerView;
		
		
		
		
		
		public SpanCountUpdater(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}
		
		
		
		
		
		@Override
		@SuppressLint("NewApi") 
		public final void onGlobalLayout() {
			View content = recyclerView;
        	
		    // removeOnGlobalLayoutListener exists only from API 16. Older versions need the
		    // deprecated name.
		    if(Build.VERSION.SDK_INT < 16) {
		    	content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		    } else {
		    	content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		    }
		    
		    ColumnGridLayoutManager.super.setSpanCount(calculateSpanCount(spanCount));
		}

	}
	
	
}
