/*
 * Stand-in for the platform: an in-memory data set, iterated row by row.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row> {

    private final List<Row> rows = new ArrayList<>();

    DataSet(RowMeta rowMeta, List<Object[]> values) {
        for (Object[] row : values) {
            rows.add(new Row(rowMeta, row));
        }
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }
}
