/*
 * Reports a pressed dialog button to its handler as a numeric id.
 */
package app.ui;

public interface ButtonListener {

    void onButtonClick(int id);
}
