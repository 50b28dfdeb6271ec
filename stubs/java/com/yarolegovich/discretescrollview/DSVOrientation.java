// Stand-in for the library DiscreteScrollView (com.yarolegovich.discretescrollview.DSVOrientation): scroll direction.
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    HORIZONTAL, VERTICAL
}
