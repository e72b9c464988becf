/*
 * Receives one text result, such as entered or chosen text.
 */
package app.ui;

public interface TextCallback {
    void onTextResult(String text);
}
