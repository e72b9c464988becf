/*
 * Plain record for one slide holding four strings: title, name, image URL and link URL. Each
 * starts null and is returned exactly as last set, with no checks.
 */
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
