/*
 * Gives the web page screen direct fields for its header, title, back button, progress bar and web
 * view. The constructor asks the binding library to fill a 6-slot array from the inflated tree,
 * with the static id table placing the five named views in slots 1 to 5 and the root in slot 0.
 * Every inflate and bind overload reaches that constructor, and bind refuses a root whose tag does
 * not name this layout. No data is bound, so the dirty flag only tells whether a pass is pending.
 */
package com.alletia.meteoalarm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alletia.meteoalarm.R;

public class ActivityWebviewBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageButton btnBack;
    public final RelativeLayout layoutHeader;
    private long mDirtyFlags = -1;
    private final RelativeLayout mboundView0;
    public final ProgressBar progressBar;
    public final TextView textviewTitle;
    public final WebView webview;

    static {
        sViewsWithIds.put(R.id.layoutHeader, 1);
        sViewsWithIds.put(R.id.textviewTitle, 2);
        sViewsWithIds.put(R.id.btnBack, 3);
        sViewsWithIds.put(R.id.progressBar, 4);
        sViewsWithIds.put(R.id.webview, 5);
    }

    public ActivityWebviewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots cover the root and the five registered ids, and the casts below rely on each
        // slot holding the matching widget type.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.btnBack = (ImageButton) bindings[3];
        this.layoutHeader = (RelativeLayout) bindings[1];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressBar = (ProgressBar) bindings[4];
        this.textviewTitle = (TextView) bindings[2];
        this.webview = (WebView) bindings[5];
        setRootTag(root);
        // Sets the flag to 1 and schedules a binding pass, so the new binding reports pending work
        // until that pass runs.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * True from construction or any invalidateAll until executeBindings has reset the flag to 0.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * No observable field is registered, so change notifications are never acted on.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        synchronized (this) {
            // The flag is read and zeroed inside one lock, so an invalidateAll from another thread
            // cannot slip in between the two steps.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static ActivityWebviewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityWebviewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityWebviewBinding) DataBindingUtil.inflate(inflater, R.layout.activity_webview, root, attachToRoot, bindingComponent);
    }

    public static ActivityWebviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityWebviewBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_webview, null, false), bindingComponent);
    }

    public static ActivityWebviewBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityWebviewBinding bind(View view, DataBindingComponent bindingComponent) {
        // A mismatched tag throws instead of casting some other layout's views into these fields.
        if ("layout/activity_webview_0".equals(view.getTag())) {
            return new ActivityWebviewBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
