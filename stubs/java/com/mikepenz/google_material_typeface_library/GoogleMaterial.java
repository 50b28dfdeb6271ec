// Stand-in for the library Android-Iconics 1.x Google Material typeface (GoogleMaterial): the icons the app uses.
package com.mikepenz.google_material_typeface_library;

import com.mikepenz.iconics.typeface.IIcon;

public class GoogleMaterial {
    public enum Icon implements IIcon {
        gmd_cancel('\ue5c9'), gmd_error_outline('\ue001');

        private final char character;

        Icon(char character) { this.character = character; }

        public String getName() { return name(); }
        public char getCharacter() { return character; }
    }
}
