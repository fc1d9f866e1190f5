/*
 * Stand-in for the platform: a column of the filter panel's scheme area.
 */
package kd.bos.filter;

public class SchemeFilterColumn extends FilterColumn {

    public SchemeFilterColumn(String fieldName) {
        super(fieldName);
    }
}
