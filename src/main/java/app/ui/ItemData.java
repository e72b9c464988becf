package app.ui;

/**
 * Plain holder for one item's display fields. The fields are package-private, so code in app.ui
 * can also set them directly. Price and color are kept as strings, and count defaults to 0.
 */
public class ItemData {
    String image;
    String title;
    String link;
    String subtitle;
    int count;
    String price;
    String color;

    public String getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getColor() {
        return color;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setColor(String color) {
        this.color = color;
    }

    String id;
    String snapFlag;

    /** The category's id, which home strips compare with their own. */
    public String getId() {
        return id;
    }

    /** "0" when the category opens as a plain product list rather than snapping by sub-category. */
    public String getSnapFlag() {
        return snapFlag;
    }
}
