/*
 * Stand-in for the platform: the entry to its data set engine; here it only builds in-memory data
 * sets.
 */
package kd.bos.algo;

public final class Algo {

    private Algo() {
    }

    public static Algo create(String algoKey) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }
}
