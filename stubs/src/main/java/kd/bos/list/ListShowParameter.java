/*
 * Stand-in for the platform: how a list (or a list picker) was opened: as a lookup or not, the
 * conditions on its tree and the conditions on the rows it lists.
 */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private final ListFilterParameter treeFilterParameter = new ListFilterParameter();
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean lookUp;

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public ListFilterParameter getTreeFilterParameter() {
        return treeFilterParameter;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
