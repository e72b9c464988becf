package app.ui;

/**
 * Plain product record with no checks. Ints start at 0 and strings at null until set. id is
 * public, and detailUrl, category, priceText, position and priceLabel are package-visible, so code
 * in app.ui can read or change them without the setters.
 */
public class ProductInfo {
    public int id;
    private String imageUrl;
    private String currency;
    String detailUrl;
    private int rating;
    String category;
    private String title;

    String priceText;
    private String brandName;

    private String region;
    private String code;
    int position;
    private String description;
    private String sku;
    private String status;
    private int stock;
    String priceLabel;
    private int count;
    private int sortOrder;

    private String subtitle;

    /**
     * The parameter is named id, but the value goes to sortOrder, not id.
     */
    public void setSortOrder(int id) {
        this.sortOrder = id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public void setPriceLabel(String priceLabel) {
        this.priceLabel = priceLabel;
    }
    public void setRegion(String region) {
        this.region = region;
    }
    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public void setStatus(String status) {
        this.status = status;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }


    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    // the value is not stored
    public void setProductId(String productId) {}

    public void setCategory(String category) { this.category = category;}


    public String getImageUrl() {
        return imageUrl;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public int getRating() {
        return rating;
    }

    public String getCategory() {
        return category;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }
    public String getSubtitle() {return subtitle;}
    public String getPriceLabel() {
        return priceLabel;
    }
    public String getRegion() {
        return region;
    }
    public int getStock() {
        return stock;
    }

    public int getPosition() {
        return position;
    }

    public String getStatus() {
        return status;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getPriceText() {
        return priceText;
    }


    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getSku() {
        return sku;
    }
}
