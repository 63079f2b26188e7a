/*
 * Collects one shop's detail fields through setters. Of these fields, only legal_form has a getter
 * in this class, so it is the only value that can be read back out. Every field except the id is
 * stored as a string.
 */
package mobility.ge.lilomall.entity;

/**
 * Details of one shop, as the shop description screen parses them.
 */
public class ShopsCategoryByIDescription {
    private int id;
    private String title;
    private String phone;
    private String place;
    private String row;
    private String legal_form;
    private String email;
    private String legal_name;
    /**
     * Area is kept as text, without any unit conversion or number parsing.
     */
    private String square_metre;
    /**
     * Identification code, held exactly as it was set.
     */
    private String ident_code;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getLegal_form() {
        return legal_form;
    }

    public void setLegal_form(String legal_form) {
        this.legal_form = legal_form;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLegal_name(String legal_name) {
        this.legal_name = legal_name;
    }

    public void setSquare_metre(String square_metre) {
        this.square_metre = square_metre;
    }

    public void setIdent_code(String ident_code) {
        this.ident_code = ident_code;
    }
}
