package unnamed;

/**
 * A section header of the drawer: a title, no icon, and it leaves the activity title alone.
 */
public class DrawerHeaderItem extends DrawerItem {

    private DrawerHeaderItem(int id, String title) {
        super(id, title, false);
    }

    public static DrawerHeaderItem create(int id, String title) {
        return new DrawerHeaderItem(id, title);
    }
}
