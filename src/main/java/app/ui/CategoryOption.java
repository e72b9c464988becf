/*
 * Holds a display label, a value string and an optional parent id. parentId is an Integer, so it
 * can be null when no parent is set.
 */
package app.ui;

public class CategoryOption {
    String label;
    String value;
    Integer parentId;

    public Integer getParentId() {
        return parentId;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
