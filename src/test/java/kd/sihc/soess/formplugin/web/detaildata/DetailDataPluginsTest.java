/*
 * Checks the detail-data plugins under different client types, set through the soess.clientstype
 * property by Platform.runAsClient. It covers the field the edit form hides, the filters the list
 * panel keeps, fills and defaults, how year and year-month conditions select records, and how an
 * open API save stamps the client type.
 */
package kd.sihc.soess.formplugin.web.detaildata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.sihc.soess.Platform;

class DetailDataPluginsTest {

    /**
     * Applies the given filter rows to the detail list and returns the ids it lists.
     */
    private static List<Object> listed(String filters) {
        return Platform.values(Platform.run("detail", "setFilter", "{'filters':" + filters + "}").getJSONArray("result"), "id");
    }

    /**
     * Runs filterInit under a client type; the result holds the "common" and "scheme" field lists.
     */
    private static JSONObject filterPanel(String clientsType, String fields) {
        return Platform.runAsClient(clientsType, "detail", "filterInit", fields).getJSONObject("result");
    }

    @Test
    void editFormHidesSasacReportStatusForClientTypeZeroOnNewAndOpenedRecords() {
        List<String> hidden = Collections.singletonList("sasacreportstatus");
        // Client type "0" hides sasacreportstatus on a new form (edit) and an opened one
        // (edit_saved); with the property unset nothing is hidden.
        assertEquals(hidden, Platform.runAsClient("0", "edit", "open", null).getJSONArray("hiddenFields"));
        assertEquals(hidden, Platform.runAsClient("0", "edit_saved", "open", null).getJSONArray("hiddenFields"));
        assertTrue(Platform.runAsClient(null, "edit_saved", "open", null).getJSONArray("hiddenFields").isEmpty());
    }

    @Test
    void listRemovesReportStatusFromTheCommonFiltersForClientTypeOne() {
        // Type "1" drops reportstatus from the common filters only; the scheme list keeps it.
        JSONObject panel = filterPanel("1", "{'common':['reportstatus','belongyear'],'scheme':['reportstatus']}");
        assertEquals(Collections.singletonList("belongyear"), Platform.values(panel.getJSONArray("common"), "fieldName"));
        assertEquals(Collections.singletonList("reportstatus"), Platform.values(panel.getJSONArray("scheme"), "fieldName"));
    }

    @Test
    void clientTypeTwoKeepsReportStatusInTheCommonFilters() {
        JSONObject panel = filterPanel("2", "{'common':['reportstatus','belongyear']}");
        assertEquals(Arrays.asList("reportstatus", "belongyear"), Platform.values(panel.getJSONArray("common"), "fieldName"));
    }

    @Test
    void chosenYearAndYearMonthListOnlyTheRecordsInside() {
        // Year 2025 lists 2, 3 and 4, while the month 2025-12 narrows this to 4.
        assertEquals(Arrays.asList(2, 3, 4), listed("[['belongyear','=','2025']]"));
        assertEquals(Collections.singletonList(4), listed("[['belongyearandmonth','=','2025-12']]"));
    }

    @Test
    void severalValuesAreOredAndNullDropsTheCondition() {
        // A list of years is ORed, giving 1 and 5; a null value drops the condition, so all five
        // records are listed.
        assertEquals(Arrays.asList(1, 5), listed("[['belongyear','=',['2024','2026']]]"));
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), listed("[['belongyear','=',null]]"));
    }

    @Test
    void negativeCompareListsTheRecordsOutsideTheChosenPeriods() {
        // "not in" gives exactly the records the matching "=" list leaves out: 2, 3 and 4 against
        // 1 and 5.
        assertEquals(Arrays.asList(2, 3, 4), listed("[['belongyear','not in',['2024','2026']]]"));
    }

    @Test
    void dropDownsAreFilledAndDefaultsSetInTheCommonAreaOnly() {
        // Year items run from next year down to last year, with this year as the default. Month
        // items run newest first from next month back to January of last year, so there are 13 +
        // current month of them. In March that is April to January (4) plus 12 months, 16 in all.
        // The scheme area gets the same items but no defaults.
        LocalDate now = LocalDate.now();
        JSONObject panel = filterPanel("2", "{'common':['belongyear','belongyearandmonth'],'scheme':['belongyear']}");
        JSONObject year = panel.getJSONArray("common").getJSONObject(0);
        String thisYear = String.valueOf(now.getYear());
        assertEquals(Arrays.asList(String.valueOf(now.getYear() + 1), thisYear, String.valueOf(now.getYear() - 1)),
                year.getJSONArray("comboItems"));
        assertEquals(Collections.singletonList(thisYear), year.getJSONArray("defaultValues"));
        JSONObject month = panel.getJSONArray("common").getJSONObject(1);
        JSONArray months = month.getJSONArray("comboItems");
        LocalDate next = now.plusMonths(1);
        assertEquals(String.format("%d-%02d", next.getYear(), next.getMonthValue()), months.get(0));
        assertEquals((now.getYear() - 1) + "-01", months.get(months.size() - 1));
        assertEquals(13 + now.getMonthValue(), months.size());
        assertEquals(Collections.singletonList(String.format("%d-%02d", now.getYear(), now.getMonthValue())),
                month.getJSONArray("defaultValues"));
        JSONObject schemeYear = panel.getJSONArray("scheme").getJSONObject(0);
        assertEquals(year.getJSONArray("comboItems"), schemeYear.getJSONArray("comboItems"));
        assertTrue(schemeYear.getJSONArray("defaultValues").isEmpty());
    }

    @Test
    void openApiSaveGivesEveryRecordTheClientType() {
        // Every non-null record gets clientstype "1", overwriting "9"; a null entry stays null.
        JSONArray records = Platform.runAsClient("1", "api", "apiSave", "[{'clientstype':'9'},null,{'number':'A'}]")
                .getJSONArray("result");
        assertEquals("1", records.getJSONObject(0).getString("clientstype"));
        assertNull(records.get(1));
        assertEquals("1", records.getJSONObject(2).getString("clientstype"));
    }
}
