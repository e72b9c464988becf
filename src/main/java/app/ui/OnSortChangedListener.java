/*
 * Declares a callback that receives a sort label and URL.
 */
package app.ui;

public interface OnSortChangedListener {
    void onSortChanged(String text, String url);
}
