// Stand-in for the library ButterKnife 8.x (butterknife.OnClick): the annotation; the binders are hand-written.
package butterknife;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD)
public @interface OnClick {
    int[] value() default { -1 };
}
