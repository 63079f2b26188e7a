/*
 * Mutable holder of one article's fields. The id can be set but has no getter, and every other
 * field is a string.
 */
package mobility.ge.lilomall.entity;

/**
 * One news article.
 */
public class News {
    private int id;
    private String content;
    private String image;
    private String title;
    /**
     * Kept as the text it was given; nothing here parses or formats it.
     */
    private String date;

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
