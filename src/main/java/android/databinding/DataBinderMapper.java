/*
 * Maps the app's binding layouts to their generated binding classes. A layout id picks the binding
 * class whose bind attaches to an already inflated view. A root tag such as
 * layout/activity_about_0 is turned back into that layout id. Only the about and webview layouts
 * are known: any other id gives null, and any other tag gives 0. Only BR._all has a name.
 */
package android.databinding;

import android.view.View;

import com.alletia.meteoalarm.BR;
import com.alletia.meteoalarm.R;
import com.alletia.meteoalarm.databinding.ActivityAboutBinding;
import com.alletia.meteoalarm.databinding.ActivityWebviewBinding;

/**
 * Data binding's generated mapper: the app's binding layouts and their binding classes.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 15;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_about) {
            return ActivityAboutBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.activity_webview) {
            return ActivityWebviewBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // No binding layout has a merge root.
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/activity_about_0".equals(tag)) {
            return R.layout.activity_about;
        }
        if ("layout/activity_webview_0".equals(tag)) {
            return R.layout.activity_webview;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        return id == BR._all ? "_all" : null;
    }
}
