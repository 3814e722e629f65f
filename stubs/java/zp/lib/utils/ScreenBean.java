// Replacement for zp.lib.utils.ScreenBean (not served by any registry): the screen size in pixels.
package zp.lib.utils;

public class ScreenBean {
    private final int widthPixels;

    public ScreenBean(int widthPixels) {
        this.widthPixels = widthPixels;
    }

    public int getWidthPixels() {
        return widthPixels;
    }
}
