/*
 * A ListView that acts as its own scroll listener and calls a ListEndTrigger when the last row
 * comes into view. The caller sets the expected total with setTotalItems. It turns loading mode on
 * while fetching, so scrolling cannot fire the trigger again, and turns it off when rows arrive.
 * Once the adapter holds more than totalItems rows, the view stops asking for more until a larger
 * total is set.
 */
package com.nortavex.ganja2music.uiextentions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class EndlessListView extends ListView implements AbsListView.OnScrollListener {
	private boolean moreDataAvailable = true;
	private static final int AUTO_LOAD_THRESHOLD = 0;
	
	private ListEndTrigger trigger;
	private int totalItems;
	private boolean loadingMode;
	
	public interface ListEndTrigger{
		public void onEndListReached(EndlessListView sender);
	}

	public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		customInit(context);
	}

	public EndlessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		customInit(context);
	}
	
	public EndlessListView(Context context) {
		super(context);
		customInit(context);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(!isLoadingMode() && moreDataAvailable){
			// Stops only when totalItemCount exceeds totalItems. For example, with totalItems 20,
			// a count of 21 stops it and a count of 20 does not.
			if(totalItemCount-1 >= totalItems){
				moreDataAvailable = false;
			}else if(totalItemCount + AUTO_LOAD_THRESHOLD <= firstVisibleItem + visibleItemCount) {
				if(trigger != null)
					trigger.onEndListReached(this);
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	private void customInit(Context context){
		setOnScrollListener(this);
	}
	
	public boolean isLoadingMode() {
		return loadingMode;
	}
	
	public void setLoadingMode(boolean loadingMode) {
		this.loadingMode = loadingMode;
	}
	
	public int getTotalItems() {
		return totalItems;
	}
	
	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
		// Paging is switched back on only when the new total exceeds the rows the adapter already
		// has.
		if(totalItems > getCount()){
			moreDataAvailable = true;
		}
	}
	
	public ListEndTrigger getTrigger() {
		return trigger;
	}
	
	public void setTrigger(ListEndTrigger trigger) {
		this.trigger = trigger;
	}
	
	
}
