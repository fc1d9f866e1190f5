/*
 * Tests that each report form plugin in this package limits the supervisory unit picker to the
 * units of its data rule, and leaves the picker unfiltered when the form has no permission app or
 * no rule is given. They also check that closing an untouched report skips the no-field check, and
 * that a form without the picker has nothing to filter. Each test builds a JSON world with
 * Platform.world(), edits it, and reads the JSON result of Platform.run.
 */
package kd.sihc.soess.formplugin.web.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.sihc.soess.Platform;

class SoessReportFormPluginBaseTest {

    /**
     * Every unit id the unfiltered picker lists; assertEquals compares lists, so order counts.
     */
    private static final List<Long> ALL_UNITS = Arrays.asList(1L, 2L, 3L, 4L, 5L);

    /**
     * Each pair holds the class name prefix, which with the package and "ReportFormPlugin" names
     * the plugin, and the entity id set on the first permission.
     */
    private static final String[][] REPORTS = {
        {"AwardActuate", "soehrr_awardactuatereport"},
        {"CashReward", "soehrr_cashrewardreport"},
        {"CentralSalary", "soehrr_centralsalaryrpt"},
        {"EmpSalary", "soehrr_empsalaryreport"},
        {"LevelOrg", "soehrr_levelorgreport"},
        {"ManpowerCost", "soehrr_manpowercostreport"},
        {"MigrantWorker", "soehrr_migrantworkerrpt"},
        {"SellActuate", "soehrr_sellactuatereport"}
    };

    /**
     * Runs the "f7" action on the supervisoryunit field and collects each row's id from
     * result.rows, in row order.
     */
    private static List<Long> pickerUnitIds(JSONObject world, String formId) {
        List<Long> ids = new ArrayList<>();
        for (Object row : Platform.run(world, formId, "f7", "supervisoryunit").getJSONObject("result").getJSONArray("rows")) {
            ids.add(((JSONObject) row).getLong("id"));
        }
        return ids;
    }

    @Test
    void eachReportPickerListsOnlyTheUnitsOfItsDataRule() {
        for (String[] report : REPORTS) {
            JSONObject world = Platform.world();
            // Only form "rpt" gets the plugin under test, as a one-element plugin list.
            world.getJSONObject("forms").getJSONObject("rpt").put("plugins",
                    Collections.singletonList(getClass().getPackage().getName() + "." + report[0] + "ReportFormPlugin"));
            world.getJSONArray("permissions").getJSONObject(0).put("entity", report[1]);
            // Of units 1 to 5, only 2 and 4 may remain; report[0] labels a failure.
            assertEquals(Arrays.asList(2L, 4L), pickerUnitIds(world, "rpt"), report[0]);
        }
    }

    @Test
    void pickerIsUnfilteredWithoutPermissionAppOrRule() {
        assertEquals(ALL_UNITS, pickerUnitIds(Platform.world(), "rpt_noapp"));
        JSONObject noRule = Platform.world();
        // Removing the first permission leaves form "rpt" with no data rule.
        noRule.getJSONArray("permissions").remove(0);
        assertEquals(ALL_UNITS, pickerUnitIds(noRule, "rpt"));
    }

    @Test
    void untouchedReportIsNotModifiedAndClosingSkipsTheNoFieldCheck() {
        JSONObject shown = Platform.run("rpt", "close", null);
        assertTrue(shown.getJSONObject("result").getBooleanValue("skipNoField"));
        assertFalse(shown.getBooleanValue("dataChanged"));
    }

    @Test
    void formWithoutThePickerOpensAndHasNoPickerToFilter() {
        // Platform.run raises the missing field as an AssertionError, so the test checks its
        // message.
        AssertionError noPicker = assertThrows(AssertionError.class, () -> Platform.run("rpt_nopicker", "f7", "supervisoryunit"));
        assertTrue(noPicker.getMessage().endsWith("The form has no picker field: supervisoryunit"), noPicker.getMessage());
    }
}
