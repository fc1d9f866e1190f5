/*
 * Stand-in for the platform: a column of a list's filter panel: its field, drop-down items and
 * default values.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public abstract class FilterColumn {

    private final String fieldName;
    private final List<ComboItem> comboItems = new ArrayList<>();
    private Object[] defaultValues = new Object[0];

    protected FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public Object[] getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Object[] defaultValues) {
        this.defaultValues = defaultValues;
    }
}
