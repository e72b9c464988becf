/*
 * One filter entry parsed from the options JSON: an id string, a display name, a numeric parent (0
 * marks a group title) and a selected flag that the checkboxes in FilterDialog update.
 */
package app.ui;

public class FilterItem {
    private boolean selected;
    private String id;
    private String name;
    private int parent;
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParent() {
        return parent;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }


}
