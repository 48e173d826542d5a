/*
 * Mutable bean for one bottom menu entry: int menu-text and icon-selector values plus a Class
 * reference. Unset fields read as 0 or null.
 */
package m.sevenheart.tabbar;

public class TabbarEntity {

    private int menuText;
    private int iconSelector;
    /**
     * Typed Class<?>, so any class is accepted without a check.
     */
    private Class<?> activityClass;

    public int getIconSelector() {
        return iconSelector;
    }

    public void setIconSelector(int iconSelector) {
        this.iconSelector = iconSelector;
    }

    public int getMenuText() {
        return menuText;
    }

    public void setMenuText(int menuText) {
        this.menuText = menuText;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

}
