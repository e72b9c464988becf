package app.ui;

/**
 * Plain holder for one item's display fields. The fields are package-private, so code in app.ui
 * can also set them directly. Price and parentId are kept as strings, and shopCount defaults to 0.
 */
public class ItemData {
    String name;
    String id;
    String image;
    String subCount;
    int shopCount;
    String price;
    String parentId;

    public String getPrice() {
        return price;
    }

    public int getShopCount() {
        return shopCount;
    }

    public String getSubCount() {
        return subCount;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setShopCount(int shopCount) {
        this.shopCount = shopCount;
    }

    public void setSubCount(String subCount) {
        this.subCount = subCount;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    String snapFlag;

    /** "0" when the category opens as a plain product list rather than snapping by sub-category. */
    public String getSnapFlag() {
        return snapFlag;
    }
}
