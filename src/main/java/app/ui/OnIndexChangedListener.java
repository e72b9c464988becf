/*
 * Declares a callback that receives an integer index.
 */
package app.ui;

public interface OnIndexChangedListener {
    void onIndexChanged(int index);
}
