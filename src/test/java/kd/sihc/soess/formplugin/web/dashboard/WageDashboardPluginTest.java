/*
 * Checks the wage dashboard's custom events through Platform: initDashboard lists the units and
 * months to choose from, queryDashboardConfig returns the stored config, and queryReport filters
 * the "wage" report by unit ids and month range and computes each requested widget. Widgets are
 * sent as a JSON array and come back in "data" keyed by widgetId. The helpers below build the
 * event parameters, so each test only states units, months and widgets; numbers are compared by
 * value through assertNumbers.
 */
package kd.sihc.soess.formplugin.web.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.sihc.soess.Platform;

class WageDashboardPluginTest {

    /**
     * statMonth range value as "start,end", covering March 2026.
     */
    private static final String MARCH = "2026-03-01,2026-03-31";

    /** What the dashboard pushed to its custom control for one event. */
    private static JSONObject pushed(JSONObject world, String formId, String params) {
        // The result array holds what the form pushed; only its first entry is read.
        return Platform.run(world, formId, "customEvent", params).getJSONArray("result").getJSONObject(0);
    }

    private static JSONObject query(JSONObject world, String rptNumber, String units, String months, String widgets) {
        // supervisoryUnit is sent with op "in" and comma-separated unit ids, statMonth with op
        // "range"; the widgets text is inserted as-is, so it must already be a JSON array.
        return pushed(world, "dash", "{'methodName':'queryReport','rptNumber':'" + rptNumber + "','filters':{"
                + "'supervisoryUnit':{'fieldName':'监管单位','op':'in','value':'" + units + "'},"
                + "'statMonth':{'fieldName':'统计月份','op':'range','value':'" + months + "'}},'widgetItems':" + widgets + "}");
    }

    /**
     * Queries the "wage" report on a fresh world and returns only the per-widget data.
     */
    private static JSONObject data(String units, String months, String widgets) {
        return query(Platform.world(), "wage", units, months, widgets).getJSONObject("data");
    }

    /**
     * Runs initDashboard on the given form and returns its supervisoryUnits list.
     */
    private static JSONArray units(JSONObject world, String formId) {
        return pushed(world, formId, "{'methodName':'initDashboard'}").getJSONObject("data").getJSONArray("supervisoryUnits");
    }

    /**
     * Values are compared with BigDecimal.compareTo, so 20, 20.0 and "20" all match; a null
     * expected value matches only null, and sizes are checked first with the actual list in the
     * message.
     */
    private static void assertNumbers(List<?> expected, List<?> actual) {
        assertEquals(expected.size(), actual.size(), String.valueOf(actual));
        for (int i = 0; i < expected.size(); i++) {
            Object e = expected.get(i);
            Object a = actual.get(i);
            assertTrue(e == null ? a == null : a != null && new BigDecimal(e.toString()).compareTo(new BigDecimal(a.toString())) == 0,
                    expected + " != " + actual);
        }
    }

    @Test
    void initListsOwnUnitsFirstThenSubordinatesAndTwelveMonths() {
        // Under client type "2", units that are not subordinate come first (Alpha, Root), then
        // subordinates (Beta, Gamma), and Gamma's parentId is "2". Month options are twelve,
        // newest first, from the current month back eleven months, the default is the first, and
        // showReportStatus is true.
        JSONObject data = Platform.runAsClient("2", "dash", "customEvent", "{'methodName':'initDashboard'}")
                .getJSONArray("result").getJSONObject(0).getJSONObject("data");
        JSONArray units = data.getJSONArray("supervisoryUnits");
        assertEquals(Arrays.asList("Alpha", "Root", "Beta", "Gamma"), Platform.values(units, "name"));
        assertEquals(Arrays.asList(false, false, true, true), Platform.values(units, "subordinate"));
        assertEquals("2", units.getJSONObject(3).getString("parentId"));
        JSONArray months = data.getJSONArray("statMonthOptions");
        assertEquals(12, months.size());
        assertEquals(YearMonth.now().toString(), months.get(0));
        assertEquals(YearMonth.now().minusMonths(11).toString(), months.get(11));
        assertEquals(months.get(0), data.getString("defaultStatMonth"));
        assertTrue(data.getBooleanValue("showReportStatus"));
    }

    @Test
    void unitsNeedAPermissionAppAndAGrantWithUnits() {
        // dash_noapp yields no units. Emptying dimValues of the second permission entry yields
        // none as well, while removing that entry yields all four units by name with none marked
        // subordinate.
        assertTrue(units(Platform.world(), "dash_noapp").isEmpty());
        JSONObject emptyGrant = Platform.world();
        emptyGrant.getJSONArray("permissions").getJSONObject(1).put("dimValues", new JSONArray());
        assertTrue(units(emptyGrant, "dash").isEmpty());
        JSONObject noGrant = Platform.world();
        noGrant.getJSONArray("permissions").remove(1);
        JSONArray all = units(noGrant, "dash");
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Root"), Platform.values(all, "name"));
        assertEquals(Arrays.asList(false, false, false, false), Platform.values(all, "subordinate"));
    }

    @Test
    void configIsTheStoredJsonOfTheFormsEntity() {
        // The title comes from the stored config JSON; dash_noapp answers with errorCode
        // CONFIG_NOT_FOUND instead.
        JSONObject config = pushed(Platform.world(), "dash", "{'methodName':'queryDashboardConfig'}");
        assertEquals("Wages", config.getJSONObject("data").getString("title"));
        assertEquals("CONFIG_NOT_FOUND",
                pushed(Platform.world(), "dash_noapp", "{'methodName':'queryDashboardConfig'}").getString("errorCode"));
    }

    @Test
    void kpiSumsTheFieldWithGrowthAgainstLastMonthAndLastYear() {
        // 工资 summed over units 2 and 3 in March is 2100; mom and yoy come back as signed percent
        // text, and a field trend gives "10" under its own label.
        JSONObject data = data("2,3", MARCH, "[{'widgetId':'k','chartType':'kpi','fieldNames':'工资','unit':'元',"
                + "'trends':[{'type':'mom'},{'type':'yoy'},{'type':'field','name':'人数','label':'staff'}]}]");
        JSONObject kpi = data.getJSONObject("k");
        assertEquals("2100", kpi.getString("value"));
        assertEquals(Arrays.asList("+5%", "+162.5%", "10"), Platform.values(kpi.getJSONArray("trends"), "value"));
        // Several field names give an items list, one summed value per field in the given order:
        // 工资 2100 and 人数 22.
        JSONObject several = data("2,3", MARCH, "[{'widgetId':'m','chartType':'kpi','fieldNames':'工资,人数'}]");
        assertEquals(Arrays.asList("2100", "22"), Platform.values(several.getJSONObject("m").getJSONArray("items"), "value"));
    }

    @Test
    void growthIsDashWhenTheComparisonIsZeroOrMissing() {
        // Growth is "--": year on year for unit 3 alone in March, and month on month for both
        // units in March 2025.
        String yoy = "[{'widgetId':'k','chartType':'kpi','fieldNames':'工资','trends':[{'type':'yoy'}]}]";
        assertEquals("--", data("3", MARCH, yoy).getJSONObject("k").getJSONArray("trends").getJSONObject(0).getString("value"));
        String mom = "[{'widgetId':'k','chartType':'kpi','fieldNames':'工资','trends':[{'type':'mom'}]}]";
        assertEquals("--", data("2,3", "2025-03-01,2025-03-31", mom).getJSONObject("k")
                .getJSONArray("trends").getJSONObject(0).getString("value"));
    }

    @Test
    void chartTakesCategoriesFromTheDimensionAndSeriesPerIndexWithATrendSeries() {
        // Categories come from the 月份 dimension, and desc puts March before February. Each field
        // gets one series, so 工资 reads 1200 for March and 1000 for February.
        JSONObject data = data("2", "2026-02-01,2026-03-31",
                "[{'widgetId':'bar','chartType':'bar','dimName':'月份','fieldNames':'工资,人数','orderDir':'desc'},"
                + "{'widgetId':'line','chartType':'line','dimName':'月份','fieldNames':'工资','orderDir':'asc','trends':[{'type':'mom'}]}]");
        JSONObject bar = data.getJSONObject("bar");
        assertEquals(Arrays.asList("2026-03", "2026-02"), bar.getJSONArray("categories"));
        assertEquals(Arrays.asList("工资", "人数"), Platform.values(bar.getJSONArray("series"), "name"));
        assertNumbers(Arrays.asList(1200, 1000), bar.getJSONArray("series").getJSONObject(0).getJSONArray("values"));
        // A mom trend turns the line's first series into 工资环比 in percent: February gives null, and
        // March gives 20, since (1200 − 1000) / 1000 = 20%.
        JSONObject line = data.getJSONObject("line").getJSONArray("series").getJSONObject(0);
        assertEquals("工资环比", line.getString("name"));
        assertNumbers(Arrays.asList(null, 20), line.getJSONArray("values"));
        // With only March in range, March still gets 20, so the comparison month is read even when
        // it lies outside the chosen range.
        JSONObject oneMonth = data("2", MARCH, "[{'widgetId':'bar','chartType':'bar','dimName':'月份','fieldNames':'工资',"
                + "'trends':[{'type':'mom'}]}]").getJSONObject("bar").getJSONArray("series").getJSONObject(0);
        assertNumbers(Arrays.asList(20), oneMonth.getJSONArray("values"));
    }

    @Test
    void chartRowFiltersYearOnYearSeriesAndTransposeWithoutDimension() {
        // A rowFilter entry with op and value compares a field (人数 > 10 keeps B, <= 10 keeps A),
        // while a bare value must equal the dimension. A pie without a dimension is transposed:
        // its categories are the field names and its single series holds one value per field.
        JSONObject data = data("2,3", MARCH,
                "[{'widgetId':'gt','chartType':'bar','dimName':'单位','rowFilter':{'人数':{'op':'>','value':10}}},"
                + "{'widgetId':'le','chartType':'bar','dimName':'单位','rowFilter':{'人数':{'op':'<=','value':10}}},"
                + "{'widgetId':'eq','chartType':'bar','dimName':'单位','rowFilter':{'单位':'B'}},"
                + "{'widgetId':'pie','chartType':'pie','fieldNames':'工资,人数'}]");
        assertEquals(Arrays.asList("B"), data.getJSONObject("gt").getJSONArray("categories"));
        assertEquals(Arrays.asList("A"), data.getJSONObject("le").getJSONArray("categories"));
        assertEquals(Arrays.asList("B"), data.getJSONObject("eq").getJSONArray("categories"));
        JSONObject pie = data.getJSONObject("pie");
        assertEquals(Arrays.asList("工资", "人数"), pie.getJSONArray("categories"));
        assertNumbers(Arrays.asList(1200, 10), pie.getJSONArray("series").getJSONObject(0).getJSONArray("values"));

        // Year on year for unit 2 over February and March gives null for February and 50 for
        // March.
        JSONObject yoy = data("2", "2026-02-01,2026-03-31", "[{'widgetId':'line','chartType':'line','dimName':'月份',"
                + "'fieldNames':'工资','orderDir':'asc','trends':[{'type':'yoy'}]}]");
        assertNumbers(Arrays.asList(null, 50),
                yoy.getJSONObject("line").getJSONArray("series").getJSONObject(0).getJSONArray("values"));
        // Year on year on 人数 by unit gives 25 for A and 20 for B.
        JSONObject byUnit = data("2,3", MARCH, "[{'widgetId':'bar','chartType':'bar','dimName':'单位',"
                + "'fieldNames':'人数','trends':[{'type':'yoy'}]}]").getJSONObject("bar");
        assertEquals(Arrays.asList("A", "B"), byUnit.getJSONArray("categories"));
        assertNumbers(Arrays.asList(25, 20), byUnit.getJSONArray("series").getJSONObject(0).getJSONArray("values"));
    }

    @Test
    void rankingAndTableAreOrderedCutAndGetTrendAndComputedColumns() {
        // Ranking asc by 工资 with pageSize 1 keeps B. The table without orderDir puts A first, and
        // it keeps the full count in total (2) while returning one row. It appends a 工资环比 column
        // and a computed 人均 column.
        JSONObject data = data("2,3", MARCH,
                "[{'widgetId':'r','chartType':'ranking','dimName':'单位','fieldNames':'工资','orderBy':'工资','orderDir':'asc','pageSize':1},"
                + "{'widgetId':'t','chartType':'table','fieldNames':'单位,工资,人数','orderBy':'工资','pageSize':1,"
                + "'trends':[{'type':'mom','fields':'工资'}],'computedColumns':[{'name':'人均','op':'/','fields':['工资','人数']}]}]");
        assertEquals(Arrays.asList("B"), data.getJSONObject("r").getJSONArray("categories"));
        JSONObject table = data.getJSONObject("t");
        assertEquals(2, table.getIntValue("total"));
        JSONArray columns = table.getJSONArray("columns");
        assertEquals(Arrays.asList("单位", "工资", "人数", "工资环比", "人均"), Platform.values(columns, "title"));
        assertEquals(1, table.getJSONArray("rows").size());
        JSONObject row = table.getJSONArray("rows").getJSONObject(0);
        assertEquals("A", row.getString("unit"));
        // In the table, growth is a fraction, 0.2 for (1200 − 1000) / 1000 rather than 20 as in
        // charts, and 人均 is 1200 / 10 = 120.
        assertNumbers(Arrays.asList(0.2, 120), Arrays.asList(row.get(columns.getJSONObject(3).getString("key")),
                row.get(columns.getJSONObject(4).getString("key"))));
    }

    @Test
    void matchBlocksCountUnitsIntoQuadrantsByRateAndByDirection() {
        // Both widgets split units into four blocks by the growth of 工资 and 人数. By rate the counts
        // are 1,0,0,1; growth holds each field's overall change, +5% and +10%, and the popup
        // detail tables list A in the first block and B in the fourth. The direction compare mode
        // gives 0,1,0,1.
        JSONObject data = data("2,3", MARCH,
                "[{'widgetId':'rate','chartType':'matchBlocks','dimName':'单位','fieldNames':'工资,人数','popup':true},"
                + "{'widgetId':'dir','chartType':'matchBlocks','dimName':'单位','fieldNames':'工资,人数',"
                + "'trends':[{'type':'mom','compareMode':'direction'}]}]");
        JSONObject rate = data.getJSONObject("rate");
        assertEquals(Arrays.asList("1", "0", "0", "1"), Platform.values(rate.getJSONArray("items"), "value"));
        assertEquals("+5%", rate.getJSONObject("growth").getString("field1"));
        assertEquals("+10%", rate.getJSONObject("growth").getString("field2"));
        assertEquals(Arrays.asList("A"), Platform.values(rate.getJSONArray("detailTables").getJSONObject(0).getJSONArray("rows"), "dim"));
        assertEquals(Arrays.asList("B"), Platform.values(rate.getJSONArray("detailTables").getJSONObject(3).getJSONArray("rows"), "dim"));
        assertEquals(Arrays.asList("0", "1", "0", "1"), Platform.values(data.getJSONObject("dir").getJSONArray("items"), "value"));
    }

    @Test
    void queryWithoutUnitIsEmptyAndAnUnknownReportIsNotFound() {
        // An empty unit list is still a success but computes no widgets; an unknown report number
        // fails with REPORT_NOT_FOUND.
        JSONObject empty = query(Platform.world(), "wage", "", MARCH, "[{'widgetId':'k','chartType':'kpi','fieldNames':'工资'}]");
        assertTrue(empty.getBooleanValue("success"));
        assertTrue(empty.getJSONObject("data").isEmpty());
        assertEquals("REPORT_NOT_FOUND", query(Platform.world(), "nosuch", "2", MARCH, "[]").getString("errorCode"));
    }

    @Test
    void reportWithoutConfigurationOrDataFailsTheQuery() {
        // A report entry with no config fields fails with QUERY_FAILED and names the report. A
        // copy of the first report without rows passes the config step but fails the query with a
        // different message.
        JSONObject world = Platform.world();
        JSONArray reports = world.getJSONObject("entities").getJSONArray("hrptmc_reportmanage");
        JSONObject broken = new JSONObject();
        broken.put("id", 10);
        broken.put("number", "broken");
        reports.add(broken);
        JSONObject result = query(world, "broken", "2", MARCH, "[]");
        assertEquals("QUERY_FAILED", result.getString("errorCode"));
        assertEquals("No available fields in report config: broken", result.getString("errorMsg"));
        JSONObject noData = (JSONObject) reports.getJSONObject(0).clone();
        noData.put("id", 11);
        noData.put("number", "nodata");
        noData.remove("rows");
        reports.add(noData);
        JSONObject failed = query(world, "nodata", "2", MARCH, "[{'widgetId':'k','chartType':'kpi','fieldNames':'工资'}]");
        assertEquals("QUERY_FAILED", failed.getString("errorCode"));
        assertEquals("Report query failed: nodata", failed.getString("errorMsg"));
    }

    @Test
    void moreThanAThousandRowsAreFetchedInBatches() {
        // Adds 2500 rows of wage 1 for unit 2 on 2026-03-02. The KPI must be 1200 + 2500 = 3700
        // and the table total 1 + 2500 = 2501, which holds only if every batch beyond the first
        // thousand rows is read.
        JSONObject world = Platform.world();
        JSONArray rows = world.getJSONObject("entities").getJSONArray("hrptmc_reportmanage").getJSONObject(0)
                .getJSONArray("rows");
        for (int i = 0; i < 2500; i++) {
            JSONObject row = new JSONObject();
            row.put("su", 2);
            row.put("unit", "U" + i);
            row.put("date", "2026-03-02");
            row.put("wage", 1);
            rows.add(row);
        }
        JSONObject data = query(world, "wage", "2", MARCH, "[{'widgetId':'k','chartType':'kpi','fieldNames':'工资'},"
                + "{'widgetId':'t','chartType':'table','pageSize':5}]").getJSONObject("data");
        assertEquals("3700", data.getJSONObject("k").getString("value"));
        assertEquals(2501, data.getJSONObject("t").getIntValue("total"));
    }
}
