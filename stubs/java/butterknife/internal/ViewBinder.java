// Stand-in for the library ButterKnife 8.0/8.1 (butterknife.internal.ViewBinder): what a $$ViewBinder implements.
package butterknife.internal;

import butterknife.Unbinder;

public interface ViewBinder<T> {
    Unbinder bind(Finder finder, T target, Object source);
}
