package com.drarobex.notes.community.models;

/**
 * A file picked to attach to a community question or reply: name, local path, extension and kind (1 image, 2 document).
 */
public class AttachmentItem {

    private String name;
    private String path;
    private String extension;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
