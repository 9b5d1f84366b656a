// Stand-in for GalleryFinal's ThemeConfig: the colour of the picker's title bar.
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    public static final ThemeConfig DEFAULT = new ThemeConfig(0xFF3F51B5);

    private final int titleBarBgColor;

    private ThemeConfig(int titleBarBgColor) {
        this.titleBarBgColor = titleBarBgColor;
    }

    public int getTitleBarBgColor() {
        return titleBarBgColor;
    }
}
