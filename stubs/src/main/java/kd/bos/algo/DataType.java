/*
 * Stand-in for the platform: the type of a data set field.
 */
package kd.bos.algo;

public final class DataType {

    public static final DataType StringType = new DataType();

    private DataType() {
    }
}
