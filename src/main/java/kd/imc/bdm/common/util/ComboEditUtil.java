/*
 * Builds combo items from a name-to-number map and replaces all items of a combo control with
 * them.
 */
package kd.imc.bdm.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;

/**
 * 下拉控件工具
 */
public class ComboEditUtil {

    /**
     * 按名称->编码填充下拉项（保持map顺序）；
     * fillInDefault为true时在首位加入一个标题与值均为空的选项，使字段可保持为空（缺省）
     */
    public static void fillComboEdit(ComboEdit comboEdit, Map<String, String> nameToNumber, boolean fillInDefault) {
        // The extra capacity leaves room for the optional blank item. Item order follows the map's
        // iteration order, so a LinkedHashMap gives a fixed order.
        List<ComboItem> items = new ArrayList<>(nameToNumber.size() + 1);
        if (fillInDefault) {
            items.add(new ComboItem("", ""));
        }
        for (Map.Entry<String, String> entry : nameToNumber.entrySet()) {
            items.add(new ComboItem(entry.getKey(), entry.getValue()));
        }
        comboEdit.setComboItems(items);
    }
}
