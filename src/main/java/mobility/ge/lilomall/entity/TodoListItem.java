package mobility.ge.lilomall.entity;

/**
 * One row of the shopping list (table to_do_list); checked is 0 or 1.
 */
public class TodoListItem {
    private int id;
    private String name;
    private int checked;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }
}
