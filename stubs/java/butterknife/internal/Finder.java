// Stand-in for the library ButterKnife 8.0/8.1 (butterknife.internal.Finder): finds views in an activity or a view
// for the $$ViewBinder classes, failing with the library's message when a required view is missing.
package butterknife.internal;

import android.app.Activity;
import android.view.View;

public enum Finder {
    VIEW {
        @Override public View findOptionalView(Object source, int id) { return ((View) source).findViewById(id); }
    },
    ACTIVITY {
        @Override public View findOptionalView(Object source, int id) { return ((Activity) source).findViewById(id); }
    };

    public abstract View findOptionalView(Object source, int id);

    public View findRequiredView(Object source, int id, String who) {
        View view = findOptionalView(source, id);
        if (view != null) return view;
        throw new IllegalStateException("Required view with ID " + id + " for " + who
                + " was not found. If this view is optional add '@Nullable' (fields) or '@Optional' (methods) annotation.");
    }

    public <T> T findRequiredViewAsType(Object source, int id, String who, Class<T> cls) {
        return Utils.castView(findRequiredView(source, id, who), id, who, cls);
    }

    @SuppressWarnings("unchecked")
    public <T> T castView(View view, int id, String who) {
        return (T) view;
    }
}
