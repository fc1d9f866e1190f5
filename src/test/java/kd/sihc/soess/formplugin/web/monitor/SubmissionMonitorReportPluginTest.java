/*
 * Checks the submission monitor report by sending filters to the "monitor" form's query event. It
 * covers the twelve text columns with their keys and captions, and the rows that
 * SubmissionMonitorQueryService builds for the belong month and optional unit.
 */
package kd.sihc.soess.formplugin.web.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.sihc.soess.Platform;

class SubmissionMonitorReportPluginTest {

    /**
     * The eight per-report status columns, in the same order as REPORT_ENTITIES in
     * SubmissionMonitorQueryService.
     */
    private static final String[] STATUS_COLUMNS = {
        "unitinfo", "income", "incentivesell", "incentivereward", "incentivecash", "laborcost", "migrant", "executive"
    };

    private static JSONObject monitor(String filters) {
        return Platform.run("monitor", "query", filters).getJSONObject("result");
    }

    @Test
    void monitorShowsEachUnitsSubmissionsForTheMonth() {
        // Any date in March 2026 gives month "2026-03" and rows sorted by unit name. Alpha has all
        // eight reports (8/8, completed), Beta only the unit info report (1/8), Gamma none (0/8).
        JSONObject report = monitor("{'belongdate':'2026-03-15'}");
        JSONArray columns = report.getJSONArray("columns");
        assertEquals(Arrays.asList("unitname", "month", "unitinfo", "income", "incentivesell", "incentivereward",
                "incentivecash", "laborcost", "migrant", "executive", "progress", "overallstatus"), Platform.values(columns, "key"));
        assertEquals("单位名称", columns.getJSONObject(0).getString("caption"));
        assertEquals("企业各级负责人年度薪酬情况表", columns.getJSONObject(9).getString("caption"));
        assertEquals("状态", columns.getJSONObject(11).getString("caption"));
        assertTrue(Platform.values(columns, "type").stream().allMatch("text"::equals));

        JSONArray rows = report.getJSONArray("rows");
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Root"), Platform.values(rows, "unitname"));
        JSONObject alpha = rows.getJSONObject(0);
        JSONObject beta = rows.getJSONObject(1);
        assertEquals("2026-03", alpha.getString("month"));
        for (String column : STATUS_COLUMNS) {
            assertEquals("已报送", alpha.getString(column), column);
            assertEquals("unitinfo".equals(column) ? "已报送" : "未报送", beta.getString(column), column);
        }
        assertEquals("8/8", alpha.getString("progress"));
        assertEquals("已完成", alpha.getString("overallstatus"));
        assertEquals("1/8", beta.getString("progress"));
        assertEquals("未完成", beta.getString("overallstatus"));
        assertEquals("0/8", rows.getJSONObject(2).getString("progress"));
    }

    @Test
    void aGivenUnitLimitsTheRowsAndNoDateListsNone() {
        // Unit 4 in February limits the rows to Gamma at 1/8; without a belongdate no rows are
        // built.
        JSONArray gamma = monitor("{'belongdate':'2026-02-10','supervisoryunit':4}").getJSONArray("rows");
        assertEquals(Arrays.asList("Gamma"), Platform.values(gamma, "unitname"));
        assertEquals("1/8", gamma.getJSONObject(0).getString("progress"));
        assertTrue(monitor("{}").getJSONArray("rows").isEmpty());
    }
}
