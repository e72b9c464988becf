package recycler;

/** One request to withdraw from the wallet: its amount (toman), date and state. */
public class WithdrawItem {
    public final String amount, date, status;

    public WithdrawItem(String amount, String date, String status) {
        this.amount = amount;
        this.date = date;
        this.status = status;
    }
}
