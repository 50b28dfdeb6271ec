// Stand-in for the library ButterKnife 8.x (butterknife.Unbinder): undoes a binding.
package butterknife;

public interface Unbinder {
    void unbind();

    Unbinder EMPTY = () -> { };
}
