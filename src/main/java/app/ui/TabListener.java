package app.ui;

/**
 * Told by BottomNavigation which tab was selected, by its index.
 */
public interface TabListener {
    void onTabSelected(int position);
}
