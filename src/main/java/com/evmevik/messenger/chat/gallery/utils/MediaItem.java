/*
 * A mutable record that the picker's adapter, selection task and thumbnail loader share. Path and
 * size are fixed at construction, while the orientation and the check mark change later.
 */
package com.evmevik.messenger.chat.gallery.utils;

/**
 * One device image in the picker: its file, its size in bytes, its orientation in degrees and
 * whether it is checked.
 */
public class MediaItem {
    private final String path;
    private final int size;
    /**
     * DiskImageResizer reads this as rotation degrees; it is 0 until setIndex is called, which
     * means no rotation.
     */
    private int index;
    private boolean selected;

    /** The first and last arguments both carry the file path; the caption is not kept. */
    public MediaItem(String uri, String caption, int size, String path) {
        // Only the last argument is stored, and uri is dropped along with caption.
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }

    /** The orientation from the media store (0, 90, 180 or 270). */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
