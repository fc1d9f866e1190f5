/*
 * Stand-in for the platform: a field's picker is about to open with the given show parameter.
 */
package kd.bos.form.field.events;

import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent {

    private final FieldProp property;
    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(FieldProp property, FormShowParameter formShowParameter) {
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    public FieldProp getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
