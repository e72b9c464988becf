/*
 * Receives the order code once feedback is posted and the order is deleted.
 */
package app.ui;

public interface OrderSubmitListener {
    void onOrderSubmitted(String peygiriCode);
}
