/*
 * Mutable holder that is filled through setters. The same type serves both for thread list rows
 * and for single messages inside a thread.
 */
package mobility.ge.lilomall.entity;

/**
 * A message thread of the user, or one message of a thread (from_admin "1" = written by the mall).
 */
public class Messanges {
    private int id;
    private String complete;
    private String title;
    private String date;
    /**
     * Defaults to an empty string, so getSeen returns "" rather than null until a value is set.
     */
    private String seen = "";
    private String from_admin;
    private String text;
    /**
     * Stored as given; the class offers no getter for it, just as it offers none for complete.
     */
    private String message_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setComplete(String complete) {
        this.complete = complete;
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

    public String getSeen() {
        return seen;
    }

    public void setSeen(String seen) {
        this.seen = seen;
    }

    public String getFrom_admin() {
        return from_admin;
    }

    public void setFrom_admin(String from_admin) {
        this.from_admin = from_admin;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }
}
