package app.ui;

/** One message of the user's message box: its title, text and date. */
public class MessageItem {
    public String title;
    public String text;
    public String date;
}
