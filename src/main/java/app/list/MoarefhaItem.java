package app.list;

/** One user that this user referred: name, mobile and join date. */
public class MoarefhaItem {
    public final String name, mobile, date;

    public MoarefhaItem(String name, String mobile, String date) {
        this.name = name;
        this.mobile = mobile;
        this.date = date;
    }
}
