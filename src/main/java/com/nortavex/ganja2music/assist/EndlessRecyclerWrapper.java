package com.nortavex.ganja2music.assist;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Adds "load more" behaviour to a RecyclerView with a LinearLayoutManager (or GridLayoutManager).
 */
public class EndlessRecyclerWrapper {

    private EndlessRecyclerWrapper() {
    }

    public interface EndlessRecyclerListener {
        void onReachEnd(RecyclerView recyclerView);
    }

    /**
     * After every scroll (including the scroll callback RecyclerView sends when a layout changes
     * the visible range) the listener is called if the last item is visible. It can be called
     * several times in a row, so the listener should ignore calls while it is loading.
     */
    public static void wrapForEndless(RecyclerView recyclerView,
            final EndlessRecyclerListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                if (listener == null || !(rv.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                int itemCount = lm.getItemCount();
                if (itemCount > 0 && lm.findLastVisibleItemPosition() == itemCount - 1) {
                    listener.onReachEnd(rv);
                }
            }
        });
    }
}
