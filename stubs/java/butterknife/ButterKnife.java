// Stand-in for the library ButterKnife 8.x (butterknife.ButterKnife): bind() finds the target's generated binder
// (<Target>$$ViewBinder of 8.0/8.1, else <Target>_ViewBinding of 8.4+) and runs it, as the library does.
package butterknife;

import android.app.Activity;
import android.view.View;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ButterKnife {
    private ButterKnife() {}

    public static Unbinder bind(Activity target) {
        return bind(target, target, Finder.ACTIVITY, target.getWindow().getDecorView());
    }

    public static Unbinder bind(Object target, View source) {
        return bind(target, source, Finder.VIEW, source);
    }

    @SuppressWarnings("unchecked")
    private static Unbinder bind(Object target, Object source, Finder finder, View view) {
        // Unlike the library, which caches each class's binder, this stub looks it up by
        // reflection on every call, and it wraps an Error thrown by a binding constructor instead
        // of rethrowing it.
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android"); c = c.getSuperclass()) {
            try {
                Class<?> binder = Class.forName(c.getName() + "$$ViewBinder", true, c.getClassLoader());
                ViewBinder<Object> vb = (ViewBinder<Object>) binder.getDeclaredConstructor().newInstance();
                return vb.bind(finder, target, source);
            } catch (ClassNotFoundException e) {
                // try the newer binder below
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to bind views for " + target.getClass().getName(), e);
            }
            try {
                Class<?> binder = Class.forName(c.getName() + "_ViewBinding", true, c.getClassLoader());
                return (Unbinder) binder.getConstructor(c, View.class).newInstance(target, view);
            } catch (ClassNotFoundException e) {
                // look at the superclass
            } catch (java.lang.reflect.InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                throw new RuntimeException("Unable to create binding instance.", cause);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to bind views for " + target.getClass().getName(), e);
            }
        }
        return Unbinder.EMPTY;
    }
}
