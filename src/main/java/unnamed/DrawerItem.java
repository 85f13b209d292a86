package unnamed;

/**
 * One row of the navigation drawer. Its id is what the main activity switches on.
 */
public abstract class DrawerItem {

    private final int id;
    private final String title;
    private final boolean hasTitle;

    /**
     * hasTitle tells whether selecting the item sets its title as the activity title.
     */
    protected DrawerItem(int id, String title, boolean hasTitle) {
        this.id = id;
        this.title = title;
        this.hasTitle = hasTitle;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasTitle() {
        return hasTitle;
    }
}
