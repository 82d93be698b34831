package com.alletia.sbaseobjects.listeners;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScrollHideListener extends RecyclerView.OnScrollListener {

    public interface StartScrollListener {
        void showUI();
        void hideUI();
    }

    private int showThreshold;
    private int hideThreshold;

    private StartScrollListener mListener;

    /**
     * The UI is treated as shown until isHidden is called.
     */
    private int vis = View.VISIBLE;
    private int currDiff = 0;

    public ScrollHideListener(int showThreshold, int hideThreshold, StartScrollListener listener) {
        this.mListener = listener;
        this.showThreshold = showThreshold;
        this.hideThreshold = hideThreshold;
    }

    public ScrollHideListener(StartScrollListener listener) {
        this.mListener = listener;
        // Defaults: 40 px of upward scroll to show, 100 px of downward scroll to hide.
        this.showThreshold = 40;
        this.hideThreshold = 100;
    }

    public void isHidden() {
        vis = View.GONE;
    }

    public void isShown() {
        vis = View.VISIBLE;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        //Hay item añadido o ha subido (scroll hacia arriba)
        if (dy < 0) {
            //Estaba oculto, lo muestro
            if (vis == View.GONE) {
                // Any leftover downward total is dropped so only upward distance counts; e.g. with
                // threshold 40, dy of -15, -20, -10 sums to -45 and shows the UI.
                if (currDiff > 0) currDiff = 0;
                currDiff += dy;
                if (Math.abs(currDiff) > showThreshold) {
                    mListener.showUI();
                    vis = View.VISIBLE;
                }
            }

        } else if (dy > 0) {
            //Estaba visible, lo oculto
            if (vis == View.VISIBLE) {
                // Downward distance accumulates while visible; e.g. with threshold 100, dy of 60
                // then 50 reaches 110 and hides the UI. Any leftover upward total is dropped first.
                if (currDiff < 0) currDiff = 0;
                currDiff += dy;
                if (currDiff > hideThreshold) {
                    vis = View.GONE;
                    mListener.hideUI();
                }
            }
        }
    }
}
