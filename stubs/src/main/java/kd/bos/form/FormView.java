/*
 * Stand-in for the platform: an open form as its plugins see it: the show parameter, the entity id,
 * the controls by key (null for a key the form lacks), the hidden fields and the model.
 */
package kd.bos.form;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.form.control.Control;

public class FormView {

    private final FormShowParameter formShowParameter;
    private final String entityId;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Set<String> hiddenKeys = new LinkedHashSet<>();
    private final FormModel model = new FormModel();

    public FormView(FormShowParameter formShowParameter, String entityId) {
        this.formShowParameter = formShowParameter;
        this.entityId = entityId;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public String getEntityId() {
        return entityId;
    }

    public Control getControl(String key) {
        return controls.get(key);
    }

    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    public Collection<Control> getControls() {
        return controls.values();
    }

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            if (Boolean.TRUE.equals(visible)) {
                hiddenKeys.remove(key);
            } else {
                hiddenKeys.add(key);
            }
        }
    }

    public Set<String> getHiddenKeys() {
        return hiddenKeys;
    }

    public FormModel getModel() {
        return model;
    }
}
