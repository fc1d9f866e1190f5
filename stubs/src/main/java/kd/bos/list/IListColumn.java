/*
 * Stand-in for the platform: a column of a list.
 */
package kd.bos.list;

public interface IListColumn {

    String getListFieldKey();

    boolean isHyperlink();

    boolean isFixed();

    void setFixed(boolean fixed);
}
