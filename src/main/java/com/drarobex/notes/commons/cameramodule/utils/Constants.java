package com.drarobex.notes.commons.cameramodule.utils;

/**
 * Paths of the camera module.
 */
public class Constants {

    /**
     * Where ImageGrabberActivity saves a confirmed photo: the app's images folder.
     */
    public static final String IMAGE_DIRECTORY = com.drarobex.notes.commons.utils.Constants.imagesDirectory;
}
