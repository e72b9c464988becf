/*
 * Holds one summary entry as plain string fields (name, count, total, logo and shopId), each read
 * and written only through its getter and setter.
 */
package app.ui;

public class InfoCard {
    private String name;
    private String count;
    private String total;
    private String logo;
    private String shopId;

    public String getLogo() {
        return logo;
    }

    public String getTotal() {
        return total;
    }

    public String getShopId() {
        return shopId;
    }

    public String getName() {
        return name;
    }

    /**
     * count and total are strings, so any numeric use needs parsing by the caller.
     */
    public String getCount() {
        return count;
    }

    public void setLogo(String value) {
        this.logo = value;
    }

    public void setTotal(String value) {
        this.total = value;
    }

    public void setLegacyValue(String value) {
    }

    public void setShopId(String value) {
        this.shopId = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setCount(String value) {
        this.count = value;
    }
}
