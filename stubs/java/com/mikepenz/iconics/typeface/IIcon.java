// Stand-in for the library Android-Iconics 1.x (com.mikepenz.iconics.typeface.IIcon): an icon glyph of an icon font.
package com.mikepenz.iconics.typeface;

public interface IIcon {
    String getName();
    char getCharacter();
}
