package app.list;

/** One commission paid to the user: its amount (toman), what it was for and its date. */
public class PorsantItem {
    public final String amount, desc, date;

    public PorsantItem(String amount, String desc, String date) {
        this.amount = amount;
        this.desc = desc;
        this.date = date;
    }
}
