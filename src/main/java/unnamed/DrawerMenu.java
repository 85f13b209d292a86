package unnamed;

/**
 * What the main activity needs to build its navigation drawer: the layout, the ids of the drawer
 * and its list, the items and their adapter, the drawer's shadow and the toggle's descriptions.
 */
public class DrawerMenu {

    private int mainLayout;
    private int drawerLayoutId;
    private int drawerListId;
    private DrawerItem[] items;
    private int shadowResId;
    private int openDescriptionId;
    private int closeDescriptionId;
    private DrawerAdapter adapter;

    /**
     * The layout the activity sets as its content view.
     */
    public int getContentView() {
        return mainLayout;
    }

    public void setMainLayout(int mainLayout) {
        this.mainLayout = mainLayout;
    }

    public int getDrawerLayoutId() {
        return drawerLayoutId;
    }

    public void setDrawerLayoutId(int drawerLayoutId) {
        this.drawerLayoutId = drawerLayoutId;
    }

    public int getDrawerListId() {
        return drawerListId;
    }

    public void setDrawerListId(int drawerListId) {
        this.drawerListId = drawerListId;
    }

    /**
     * The drawable the drawer layout draws as the drawer's shadow.
     */
    public int getShadowResId() {
        return shadowResId;
    }

    public DrawerItem[] getItems() {
        return items;
    }

    public void setItems(DrawerItem[] items) {
        this.items = items;
    }

    public void setShadowResId(int shadowResId) {
        this.shadowResId = shadowResId;
    }

    public int getOpenDescriptionId() {
        return openDescriptionId;
    }

    public void setOpenDescriptionId(int openDescriptionId) {
        this.openDescriptionId = openDescriptionId;
    }

    public int getCloseDescriptionId() {
        return closeDescriptionId;
    }

    public void setCloseDescriptionId(int closeDescriptionId) {
        this.closeDescriptionId = closeDescriptionId;
    }

    public DrawerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(DrawerAdapter adapter) {
        this.adapter = adapter;
    }
}
