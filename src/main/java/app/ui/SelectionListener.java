/*
 * Callback for a choice: onSelected receives one option, onRangeSelected a start and an end.
 */
package app.ui;

public interface SelectionListener {
    void onSelected(String option);
    void onRangeSelected(String start,String end);
}
