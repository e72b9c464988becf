package app.ui;

/**
 * The signed-in account and the app-wide switches, shared by every screen. ParseApplication loads
 * the account at start; signing in or out updates it.
 */
public class AppConfig {
    /** "0" for a guest. */
    public static String userId = "0";
    public static String password = "";
    public static String mobile = "";

    public static boolean subCatClicked = false;

    public static boolean showFirstTab = true;
    public static boolean hideFourthTab = false;
    public static boolean showProfileInHome = true;
    public static boolean useOrderPage = false;
    public static boolean withdrawEnabled = true;
    public static boolean hideWalletTransfer = false;
}
