/*
 * Holds one shop's listing data as callers set it. This covers text fields such as name, address,
 * currency, logo and coordinates, plus int fields such as likes, dislikes and comments. Every
 * getter returns exactly what the matching setter or a direct field write last stored, with no
 * conversion.
 */
package app.ui;

/**
 * Plain shop record with no checks. Ints start at 0 and strings at null until set. open is
 * public, and categoryId, shopId, priceText, onHoliday and priceLabel are package-visible, so code
 * in app.ui can read or change them without the setters.
 */
public class ProductInfo {
    /**
     * getOpen returns this field whether it was written through setOpen or directly.
     */
    public int open;
    private String address;
    private String currency;
    String categoryId;
    private int dislikes;
    String shopId;
    /**
     * Coordinates are kept as text and never parsed here, so callers that need numbers must
     * convert lat and lon themselves.
     */
    private String lat;

    String priceText;
    private String reopenHours;

    private String deliveryTime;
    private String description;
    int onHoliday;
    private String logo;
    private String name;
    private String status;
    private int comments;
    String priceLabel;
    private int likes;
    private int favorite;

    private String lon;

    /**
     * None of the int setters enforce a range, so a negative count is stored as given.
     */
    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
    public void setOpen(int open) {
        this.open = open;
    }
    public void setLat(String lat) {
        this.lat = lat;
    }
    public void setLikes(int likes) {
        this.likes = likes;
    }
    public void setLon(String lon) {
        this.lon = lon;
    }
    public void setPriceLabel(String priceLabel) {
        this.priceLabel = priceLabel;
    }
    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }
    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setOnHoliday(int onHoliday) {
        this.onHoliday = onHoliday;
    }


    public void setStatus(String status) {
        this.status = status;
    }

    public void setReopenHours(String reopenHours) {
        this.reopenHours = reopenHours;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setAddress(String address) {
        this.address = address;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    // the value is not stored
    public void setProductId(String productId) {}

    /**
     * shopId is also package-visible, so getShopId reflects direct writes from app.ui as well.
     */
    public void setShopId(String shopId) { this.shopId = shopId;}


    public String getAddress() {
        return address;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getDislikes() {
        return dislikes;
    }

    public String getShopId() {
        return shopId;
    }

    public int getFavorite() {
        return favorite;
    }

    public int getOpen() {
        return open;
    }

    public String getLat() {
        return lat;
    }

    public int getLikes() {
        return likes;
    }
    public String getLon() {return lon;}
    public String getPriceLabel() {
        return priceLabel;
    }
    public String getDeliveryTime() {
        return deliveryTime;
    }
    public int getComments() {
        return comments;
    }

    public int getOnHoliday() {
        return onHoliday;
    }

    public String getStatus() {
        return status;
    }

    public String getReopenHours() {
        return reopenHours;
    }

    /**
     * priceText and priceLabel are separate fields with separate setters. Neither is derived from
     * the other or from currency.
     */
    public String getPriceText() {
        return priceText;
    }


    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }
}
