package app.ui;

public class SlideEntry {
    private String title;
    private String name;
    private String imageUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title1) {
        title = title1;
    }

    /**
     * The parameter is named title1, but the value goes to name, not title.
     */
    public void setName(String title1) {
        name = title1;
    }

    public void setImageUrl(String url1) {
        imageUrl = url1;
    }

    public void setUrl(String val) {
        url = val;
    }
}
