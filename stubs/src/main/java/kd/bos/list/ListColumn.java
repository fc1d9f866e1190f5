/*
 * Stand-in for the platform: a list column with its field key, hyperlink and fixed flags.
 */
package kd.bos.list;

public class ListColumn implements IListColumn {

    private final String listFieldKey;
    private final boolean hyperlink;
    private boolean fixed;

    public ListColumn(String listFieldKey, boolean hyperlink) {
        this.listFieldKey = listFieldKey;
        this.hyperlink = hyperlink;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    @Override
    public boolean isHyperlink() {
        return hyperlink;
    }

    @Override
    public boolean isFixed() {
        return fixed;
    }

    @Override
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
