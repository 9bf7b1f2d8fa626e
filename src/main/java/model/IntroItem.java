/*
 * Holds the description of one intro page and, if given, an image resource id.
 */
package model;

public class IntroItem {
    private int imageResource;
    private String description;

    /**
     * imageResource stays 0, the int default, for text-only pages.
     */
    public IntroItem(String description) {
        this.description = description;
    }

    public IntroItem(int imageResource, String description) {
        this.imageResource = imageResource;
        this.description = description;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getDescription() {
        return description;
    }
}
