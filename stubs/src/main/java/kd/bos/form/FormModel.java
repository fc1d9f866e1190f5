/*
 * Stand-in for the platform: a form's data model, reduced to whether its data counts as changed.
 */
package kd.bos.form;

public class FormModel {

    private boolean dataChanged;

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
