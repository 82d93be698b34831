/*
 * Gives typed field access to the views of the about screen so callers never look them up one by
 * one. The static table assigns each view id a slot. The constructor has the binding library walk
 * the inflated tree once, filling a 14-slot array whose slots it casts into the fields. Every
 * inflate and bind factory ends in that constructor. Nothing is bound to data, so the dirty flag
 * only records whether a binding pass is pending.
 */
package com.alletia.meteoalarm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alletia.meteoalarm.R;

public class ActivityAboutBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the array filled by mapBindings; slot 0 belongs to the root,
     * so the ids take slots 1 to 13.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final Button btn1;
    public final Button btn2;
    public final Button btn3;
    public final Button btn4;
    public final Button btn5;
    public final ImageButton btnMenu;
    public final ImageView imgSauledaLogo;
    public final RelativeLayout layoutContent;
    public final RelativeLayout layoutHeader;
    public final LinearLayout layoutVisitarSauleda;
    /**
     * Starts at -1 so bindings count as pending even before the constructor runs; invalidateAll
     * sets it to 1 and executeBindings clears it to 0.
     */
    private long mDirtyFlags = -1;
    private final RelativeLayout mboundView0;
    public final TextView sauledaWeb;
    public final TextView textviewTitle;
    public final TextView visita;

    static {
        sViewsWithIds.put(R.id.layoutHeader, 1);
        sViewsWithIds.put(R.id.textviewTitle, 2);
        sViewsWithIds.put(R.id.btnMenu, 3);
        sViewsWithIds.put(R.id.layoutContent, 4);
        sViewsWithIds.put(R.id.imgSauledaLogo, 5);
        sViewsWithIds.put(R.id.layoutVisitarSauleda, 6);
        sViewsWithIds.put(R.id.visita, 7);
        sViewsWithIds.put(R.id.sauledaWeb, 8);
        sViewsWithIds.put(R.id.btn1, 9);
        sViewsWithIds.put(R.id.btn2, 10);
        sViewsWithIds.put(R.id.btn3, 11);
        sViewsWithIds.put(R.id.btn4, 12);
        sViewsWithIds.put(R.id.btn5, 13);
    }

    public ActivityAboutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The count 14 is the root plus the 13 ids registered above, and each cast below assumes
        // its slot holds that widget type, else a ClassCastException is thrown.
        Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.btn1 = (Button) bindings[9];
        this.btn2 = (Button) bindings[10];
        this.btn3 = (Button) bindings[11];
        this.btn4 = (Button) bindings[12];
        this.btn5 = (Button) bindings[13];
        this.btnMenu = (ImageButton) bindings[3];
        this.imgSauledaLogo = (ImageView) bindings[5];
        this.layoutContent = (RelativeLayout) bindings[4];
        this.layoutHeader = (RelativeLayout) bindings[1];
        this.layoutVisitarSauleda = (LinearLayout) bindings[6];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // The root's layout tag has already been matched in bind, so it is cleared here and
        // setRootTag then ties this binding to the root view.
        this.mboundView0.setTag(null);
        this.sauledaWeb = (TextView) bindings[8];
        this.textviewTitle = (TextView) bindings[2];
        this.visita = (TextView) bindings[7];
        setRootTag(root);
        // Marks everything dirty and requests a rebind, so hasPendingBindings stays true until the
        // first executeBindings resets the flag.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * No variable id is handled, so every call returns false.
     */
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only zeroes the flags under the lock, since no view property depends on any variable.
     */
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static ActivityAboutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityAboutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityAboutBinding) DataBindingUtil.inflate(inflater, R.layout.activity_about, root, attachToRoot, bindingComponent);
    }

    public static ActivityAboutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityAboutBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and routes the result through bind, so the tag check applies
        // here just as for an existing view.
        return bind(inflater.inflate(R.layout.activity_about, null, false), bindingComponent);
    }

    public static ActivityAboutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityAboutBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted; any other tag, null included, ends in a
        // RuntimeException naming the tag found.
        if ("layout/activity_about_0".equals(view.getTag())) {
            return new ActivityAboutBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
