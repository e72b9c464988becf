package app.ui;

/**
 * One step of an order's progress: its name and state (1 done, 0 current or pending).
 */
public class StepItem {
    private final String name;
    private final int state;

    public StepItem(String name, int state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }
}
