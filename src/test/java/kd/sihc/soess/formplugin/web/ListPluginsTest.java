/*
 * Checks list plugins by running one event each on a fresh test world: which columns a list
 * freezes, which rows the operation log list keeps, and what the report-type picker offers.
 */
package kd.sihc.soess.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.sihc.soess.Platform;

class ListPluginsTest {

    /**
     * Sends a column list to the form's "columns" event and returns each column's "fixed" flag in
     * column order.
     */
    private static List<Object> fixedFlags(String formId, String columns) {
        return Platform.values(Platform.run(formId, "columns", columns).getJSONArray("result"), "fixed");
    }

    @Test
    void reportListFreezesColumnsUpToTheFirstHyperlink() {
        // On "list", columns up to and including the first hyperlink column are frozen: "a" and
        // "b" true, "c" false.
        assertEquals(Arrays.asList(true, true, false),
                fixedFlags("list", "[{'key':'a'},{'key':'b','hyperlink':true},{'key':'c'}]"));
    }

    @Test
    void listWithoutHyperlinkFreezesAllAndLookupListFreezesNone() {
        // Without a hyperlink every list column is frozen, while "lookup" freezes none even with
        // one.
        assertEquals(Arrays.asList(true, true), fixedFlags("list", "[{'key':'a'},{'key':'b'}]"));
        assertEquals(Arrays.asList(false, false), fixedFlags("lookup", "[{'key':'a','hyperlink':true},{'key':'b'}]"));
    }

    @Test
    void logOperationListShowsOnlySoessRecords() {
        // An empty filter list still limits the log list to the single record with id 1.
        JSONArray rows = Platform.run("log", "setFilter", "{'filters':[]}").getJSONArray("result");
        assertEquals(Collections.singletonList(1), Platform.values(rows, "id"));
    }

    @Test
    void reportTypePickerOpensListF7WithOnlyTheEightReports() {
        // The picker must offer the same eight report numbers, in the same order, as
        // SubmissionMonitorQueryService.REPORT_ENTITIES.
        JSONObject picker = Platform.run("record", "filterF7", "{'fieldName':'reporttype'}").getJSONObject("result");
        assertEquals("bos_listf7", picker.getString("formId"));
        assertEquals(Arrays.asList("soehrr_levelorgreport", "soehrr_empsalaryreport", "soehrr_sellactuatereport",
                "soehrr_awardactuatereport", "soehrr_cashrewardreport", "soehrr_manpowercostreport",
                "soehrr_migrantworkerrpt", "soehrr_centralsalaryrpt"), Platform.values(picker.getJSONArray("rows"), "number"));
    }
}
