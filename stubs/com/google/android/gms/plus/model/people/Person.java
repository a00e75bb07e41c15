// Stand-in for Google Play services' Person: the host program is absent here.
package com.google.android.gms.plus.model.people;

public class Person {

    private final String id;
    private final String displayName;
    private final Image image;
    private final String url;

    public Person(String id, String displayName, String imageUrl, String url) {
        this.id = id;
        this.displayName = displayName;
        // There is always an Image here, even for a null URL; the real Person may have none
        // (hasImage).
        this.image = new Image(imageUrl);
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Image getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public static final class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
