package app.ui;

/**
 * Implemented by screens and builders that redraw their cart figures after a product card changed
 * the cart.
 */
public interface Refreshable {
    void refresh();
}
