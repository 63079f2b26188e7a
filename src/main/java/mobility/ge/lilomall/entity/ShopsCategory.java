/*
 * Mutable row type shared by several list kinds, so any single kind fills only some of these
 * fields. Every field except id is stored as a string, exactly as it was set, and nothing here
 * checks or converts it.
 */
package mobility.ge.lilomall.entity;

/**
 * One item of a generic list: a category, service object, product category, product or route.
 */
public class ShopsCategory {
    private int id;
    /**
     * Starts as "" instead of null, so callers that read the image of a row without one get an
     * empty string.
     */
    private String image = "";
    private String title;
    private String phone;
    private String working_hours;
    private String latitude;
    /**
     * Coordinates are kept as strings, so turning them into numbers is left to the code that reads
     * them.
     */
    private String longtitude;
    /**
     * Text key of the row, stored next to the numeric id.
     */
    private String slug;
    /**
     * Held as text; no arithmetic is done on it here.
     */
    private String amount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWorking_hours() {
        return working_hours;
    }

    public void setWorking_hours(String working_hours) {
        this.working_hours = working_hours;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
