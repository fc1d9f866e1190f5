/*
 * Stand-in for the platform: an index (measure) field of a report: key, show name and name.
 */
package kd.hr.hbp.common.workbench.model;

import kd.bos.dataentity.entity.LocaleString;

public class WorkBenchIdxFieldInfo {

    private final String indexKey;
    private final LocaleString indexShowName;
    private final LocaleString indexName;

    public WorkBenchIdxFieldInfo(String indexKey, LocaleString indexShowName, LocaleString indexName) {
        this.indexKey = indexKey;
        this.indexShowName = indexShowName;
        this.indexName = indexName;
    }

    public String getIndexKey() {
        return indexKey;
    }

    public LocaleString getIndexShowName() {
        return indexShowName;
    }

    public LocaleString getIndexName() {
        return indexName;
    }
}
