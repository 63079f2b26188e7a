/*
 * Plain holder of one drawer row's icon resource id and title.
 */
package mobility.ge.lilomall.entity;

/**
 * One drawer entry: icon drawable id and title.
 */
public class Information {
    private int iconId;
    private String title;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
