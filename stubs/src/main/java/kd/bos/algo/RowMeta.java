/*
 * Stand-in for the platform: the field names and types of a data set's rows.
 */
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {

    private final String[] fieldNames;

    RowMeta(String[] fieldNames, DataType[] dataTypes) {
        this.fieldNames = fieldNames.clone();
    }

    int indexOf(String fieldName) {
        int index = Arrays.asList(fieldNames).indexOf(fieldName);
        if (index < 0) {
            throw new IllegalArgumentException("No field " + fieldName);
        }
        return index;
    }
}
