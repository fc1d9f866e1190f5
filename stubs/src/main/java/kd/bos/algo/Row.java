/*
 * Stand-in for the platform: one row of a DataSet, read by field name.
 */
package kd.bos.algo;

public class Row {

    private final RowMeta rowMeta;
    private final Object[] values;

    Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public String getString(String fieldName) {
        Object value = values[rowMeta.indexOf(fieldName)];
        return value == null ? null : String.valueOf(value);
    }
}
