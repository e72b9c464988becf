/*
 * Holds one product's fields, with a setter and a getter per stored field and no checks between
 * them. Strings stay null and ints stay 0 until set, and the getters return values exactly as
 * stored.
 */
package app.ui;

public class ProductItem {
    /**
     * sortOrder, wholesaleMin, wholesalePrice, open and shopId are package-private, so code in app.ui can
     * bypass the setters.
     */
    int sortOrder;
    /**
     * link, gift and description are kept as given; empty or null values are not replaced.
     */
    private String link;
    private int categoryId;
    private String gift;
    /**
     * hasOptions is an int as stored, not a boolean; getHasOptions returns the raw number.
     */
    private int hasOptions;
    private int maxOrder;
    /**
     * minOrder and carton are stored as given; nothing here checks one against the other.
     */
    private int minOrder;
    private int carton;
    int wholesaleMin;
    int wholesalePrice;
    /**
     * A Boolean object stays null until set, so unboxing isOpen's result can throw
     * NullPointerException.
     */
    Boolean open;
    /**
     * weight, step and fraction are plain ints with no range checks and read 0 until set.
     */
    private int weight;
    private int step;
    String shopId;
    private String description;
    private int fraction;

    /**
     * id, stock, price and oldPrice are strings, so comparing or computing with them needs
     * parsing, and a non-numeric value is not rejected here.
     */
    private String id;
    private String image;
    private String name;
    private String stock;
    private String price;
    private String oldPrice;
    /**
     * shopName and code are set separately from shopId, and nothing here ties them together.
     */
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

    public void setGift(String gift) {
        this.gift = gift;
    }

    public void setLegacyFlag(Boolean value) {
    }

    public void setHasOptions(int hasOptions) {
        this.hasOptions = hasOptions;
    }

    public void setLegacyText(String value) {
    }

    public void setMaxOrder(int maxOrder) {
        this.maxOrder = maxOrder;
    }

    /**
     * No lower bound or comparison with maxOrder is enforced, so a minOrder above maxOrder is
     * stored unchanged.
     */
    public void setMinOrder(int minOrder) {
        this.minOrder = minOrder;
    }

    public void setWholesaleMin(int wholesaleMin) {
        this.wholesaleMin = wholesaleMin;
    }

    /**
     * wholesalePrice is an int, unlike price and oldPrice, which are strings.
     */
    public void setWholesalePrice(int wholesalePrice) {
        this.wholesalePrice = wholesalePrice;
    }

    /**
     * Accepts null, which returns the value to its unset state.
     */
    public void setOpen(Boolean open) {
        this.open = open;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setLegacyNote(String value) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLegacyLabel(String value) {
    }

    public void setFraction(int fraction) {
        this.fraction = fraction;
    }

    public void setCarton(int carton) {
        this.carton = carton;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public int getCarton() {
        return carton;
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

    public String getGift() {
        return gift;
    }

    public int getHasOptions() {
        return hasOptions;
    }

    public int getMaxOrder() {
        return maxOrder;
    }

    public int getMinOrder() {
        return minOrder;
    }

    public int getWholesaleMin() {
        return wholesaleMin;
    }

    public int getWholesalePrice() {
        return wholesalePrice;
    }

    public Boolean isOpen() {
        return open;
    }

    public int getWeight() {
        return weight;
    }

    public int getStep() {
        return step;
    }

    public String getShopId() {
        return shopId;
    }

    public String getDescription() {
        return description;
    }

    public int getFraction() {
        return fraction;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getStock() {
        return stock;
    }

    public String getPrice() {
        return price;
    }

    public String getOldPrice() {
        return oldPrice;
    }
}
