/*
 * Receives the outcome of a filter submit: onReset when nothing is chosen, onApply otherwise.
 */
package app.ui;

public interface FilterListener {
    void onReset();
    void onApply();
}
