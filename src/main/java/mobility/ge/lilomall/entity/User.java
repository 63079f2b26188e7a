/*
 * Process-wide session holder reached through getInstance. Login code stores the token, the last
 * status code and the credentials in it, and other code reads them back from the same instance.
 */
package mobility.ge.lilomall.entity;

/**
 * The logged-in session: token, last HTTP status and the credentials the user logged in with.
 */
public class User {
    /**
     * Created eagerly and public, so getInstance builds a new User only if something has set this
     * field to null.
     */
    public static User userSharedInstance = new User();
    private String token;
    /**
     * Written through a setter but never read back in this class.
     */
    private int status_code;
    private String username;
    private String password;

    public static User getInstance() {
        if (userSharedInstance == null) {
            userSharedInstance = new User();
        }
        return userSharedInstance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
