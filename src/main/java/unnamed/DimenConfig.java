package unnamed;

/**
 * The sizes of the app's bars and menus in pixels, for the current screen. The one instance is
 * also {@link bvd#b}; it is measured by {@link bvd#init}.
 */
public class DimenConfig {
    public static DimenConfig current;

    public float buttonHeight;
    public float tabBarHeight;
    public float storeTopHeight;
    public float leftMenuWidth;
    public float textSize;
}
