package recycler;

/** One post of a blog category's list: its id, title, image file and date. */
public class BlogPost {
    public String id;
    public String title;
    public String image;
    public String date;
}
