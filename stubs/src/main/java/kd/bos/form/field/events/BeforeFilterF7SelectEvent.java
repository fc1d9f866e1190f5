/*
 * Stand-in for the platform: the picker of a list filter field is about to open; plugins may change
 * the form it opens and add conditions.
 */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeFilterF7SelectEvent {

    private final String fieldName;
    private final List<QFilter> qfilters = new ArrayList<>();
    private String formId;

    public BeforeFilterF7SelectEvent(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }
}
