/* Stand-in for the Kingdee Cosmic platform (kd.bos): a combo field that keeps the items bound to it. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class ComboEdit extends Control {

    private List<ComboItem> comboItems = new ArrayList<>();

    public ComboEdit(String key) {
        super(key);
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
