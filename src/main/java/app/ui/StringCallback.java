/*
 * Passes a single string result back to the caller through onResult.
 */
package app.ui;

public interface StringCallback {
    void onResult(String inputText);
}
