/*
 * Holds one drawer row: its label text and its icon resource id.
 */
package model;

public class DrawerItem {
    public String title;
    public int iconRes;

    public DrawerItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
