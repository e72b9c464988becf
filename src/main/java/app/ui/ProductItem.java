package app.ui;

/**
 * Plain holder for one product with no validation. A field whose setter never runs stays null or
 * 0.
 */
public class ProductItem {
    /**
     * sortOrder, views, reviews, favorite and tag are package-private, so code in app.ui can
     * bypass the setters.
     */
    int sortOrder;
    private String link;
    private int categoryId;
    private String thumbnail;
    private int stock;
    private int discount;
    /**
     * minOrder and maxOrder are stored as given; nothing here checks that min does not exceed max.
     */
    private int minOrder;
    private int maxOrder;
    int views;
    int reviews;
    /**
     * A Boolean object stays null until set, so unboxing getFavorite's result can throw
     * NullPointerException.
     */
    Boolean favorite;
    private int quantity;
    private int sold;
    String tag;
    private String color;
    private int rating;

    private String imageUrl;
    private String brand;
    private String name;
    private String description;
    /**
     * Price is kept as text, not as a number.
     */
    private String price;
    private String unit;
    private String shopName;
    private String code;

    public void setCode(String code) {
        this.code = code;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * The setLegacy methods take a value and keep nothing, so whatever they receive cannot be read
     * back.
     */
    public void setLegacyFlag(Boolean value) {
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    /**
     * Discards its value, like setLegacyFlag.
     */
    public void setLegacyText(String value) {
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setMinOrder(int minOrder) {
        this.minOrder = minOrder;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setReviews(int reviews) {
        this.reviews = reviews;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSold(int sold) {
        this.sold = sold;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Discards its value.
     */
    public void setLegacyNote(String value) {
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Discards its value.
     */
    public void setLegacyLabel(String value) {
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setMaxOrder(int maxOrder) {
        this.maxOrder = maxOrder;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getMaxOrder() {
        return maxOrder;
    }

    public String getCode() {
        return code;
    }

    public String getShopName() {
        return shopName;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getLink() {
        return link;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getStock() {
        return stock;
    }

    public int getDiscount() {
        return discount;
    }

    public int getMinOrder() {
        return minOrder;
    }

    public int getViews() {
        return views;
    }

    public int getReviews() {
        return reviews;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getSold() {
        return sold;
    }

    public String getTag() {
        return tag;
    }

    public String getColor() {
        return color;
    }

    public int getRating() {
        return rating;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBrand() {
        return brand;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }
}
