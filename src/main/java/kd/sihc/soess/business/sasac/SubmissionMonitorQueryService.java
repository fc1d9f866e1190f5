/*
 * Builds the rows of the submission monitor report. For the belong month, each enabled supervisory
 * unit (or only the given one) gets one row, by name: for each of the eight reports whether that
 * report's entity holds a record of the unit dated in the month, then how many of the eight are in
 * and whether all are. Each report entity is loaded once for all units.
 */
package kd.sihc.soess.business.sasac;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMetaFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 报送情况查询服务
 */
public class SubmissionMonitorQueryService {

    /**
     * Resource module passed with each status text key to ResManager.loadKDString below.
     */
    private static final String MODULE = "sihc-soess-business";
    /**
     * Only the id and name of these units are read, and only units whose enable field equals "1"
     * get a row.
     */
    private static final String ENTITY_SUPERVISORY_UNIT = "hbss_supervisoryunit";
    /**
     * Reference field on every report record; the id of the referenced unit marks that unit as
     * having submitted that report.
     */
    private static final String FIELD_SUPERVISORY_UNIT = "supervisoryunit";
    /**
     * Date field on every report entity, compared against the month bounds built in buildDataSet.
     */
    private static final String FIELD_BELONG_DATE = "belongdate";

    /** 字段顺序与 SubmissionMonitorReportPlugin.getColumns 一致 */
    private static final String[] FIELDS = {
        "unitname", "month", "unitinfo", "income", "incentivesell", "incentivereward",
        "incentivecash", "laborcost", "migrant", "executive", "progress", "overallstatus"
    };

    /** 各状态列（FIELDS 第 3 至第 10 列）对应的报表实体 */
    private static final String[] REPORT_ENTITIES = {
        "soehrr_levelorgreport",
        "soehrr_empsalaryreport",
        "soehrr_sellactuatereport",
        "soehrr_awardactuatereport",
        "soehrr_cashrewardreport",
        "soehrr_manpowercostreport",
        "soehrr_migrantworkerrpt",
        "soehrr_centralsalaryrpt"
    };

    /**
     * 构建报送情况数据集
     * @param belongDate        归属日期，取其所在月份；为 null 时返回空数据集
     * @param supervisoryUnitId 监管单位，为 null 时查询全部启用的监管单位
     */
    public DataSet buildDataSet(Date belongDate, Long supervisoryUnitId) {
        // Every column is typed as a string, including progress, so each row built below holds
        // only strings.
        DataType[] types = new DataType[FIELDS.length];
        Arrays.fill(types, DataType.StringType);
        // The builder is created before the null check so that a null belongDate still gives a
        // data set with all twelve columns and no rows.
        DataSetBuilder builder = Algo.create(SubmissionMonitorQueryService.class.getName())
                .createDataSetBuilder(RowMetaFactory.createRowMeta(FIELDS, types));
        if (belongDate == null) {
            return builder.build();
        }
        // Cuts the date to the first day of its month in the system default zone, e.g. 2026-03-15
        // becomes 2026-03-01.
        LocalDate monthStart = belongDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().withDayOfMonth(1);
        // Half-open range from the month start to the next month start: for March 2026 it keeps
        // records at or after 2026-03-01 00:00 and before 2026-04-01 00:00, so the whole of the
        // 31st counts and April 1 does not. Both filters apply together.
        QFilter[] monthFilters = {
            new QFilter(FIELD_BELONG_DATE, ">=", toDate(monthStart)),
            new QFilter(FIELD_BELONG_DATE, "<", toDate(monthStart.plusMonths(1)))
        };
        // One set per report entity, kept in REPORT_ENTITIES order so that set i belongs to status
        // column i + 2; each entity is queried once here, however many units follow.
        List<Set<Long>> submittedUnits = new ArrayList<>(REPORT_ENTITIES.length);
        for (String entity : REPORT_ENTITIES) {
            submittedUnits.add(loadSubmittedUnitIds(entity, monthFilters));
        }

        // The enable filter always applies and the id filter only narrows it, so a disabled unit
        // given by id yields no row at all.
        List<QFilter> unitFilters = new ArrayList<>(2);
        unitFilters.add(new QFilter("enable", "=", "1"));
        if (supervisoryUnitId != null) {
            unitFilters.add(new QFilter("id", "=", supervisoryUnitId));
        }
        // Sorting by name ascending fixes the row order of the report.
        DynamicObject[] units = BusinessDataServiceHelper.load(ENTITY_SUPERVISORY_UNIT, "id,name",
                unitFilters.toArray(new QFilter[0]), "name asc");

        // Month label with a zero-padded month, e.g. "2026-03", repeated on every row.
        String month = String.format("%d-%02d", monthStart.getYear(), monthStart.getMonthValue());
        // The four status texts are loaded once here rather than per unit.
        String submitted = ResManager.loadKDString("已报送", "SubmissionMonitorQueryService_0", MODULE);
        String notSubmitted = ResManager.loadKDString("未报送", "SubmissionMonitorQueryService_1", MODULE);
        String completed = ResManager.loadKDString("已完成", "SubmissionMonitorQueryService_2", MODULE);
        String notCompleted = ResManager.loadKDString("未完成", "SubmissionMonitorQueryService_3", MODULE);
        for (DynamicObject unit : units) {
            long unitId = unit.getLong("id");
            Object[] row = new Object[FIELDS.length];
            row[0] = unit.getString("name");
            row[1] = month;
            // Number of the eight reports found for this unit in the month.
            int count = 0;
            for (int i = 0; i < REPORT_ENTITIES.length; i++) {
                boolean done = submittedUnits.get(i).contains(unitId);
                count += done ? 1 : 0;
                // The offset of 2 skips the unitname and month columns.
                row[i + 2] = done ? submitted : notSubmitted;
            }
            // Progress as found over total, e.g. three reports found gives "3/8"; the last two
            // columns are always progress and overallstatus.
            row[FIELDS.length - 2] = count + "/" + REPORT_ENTITIES.length;
            // Completed only when all eight reports are found; 7/8 still counts as not completed.
            row[FIELDS.length - 1] = count == REPORT_ENTITIES.length ? completed : notCompleted;
            builder.append(row);
        }
        return builder.build();
    }

    /** 查询某报表在归属月份内已报送的监管单位 */
    private Set<Long> loadSubmittedUnitIds(String entity, QFilter[] monthFilters) {
        // Records without a unit reference are skipped, and several records of the same unit
        // collapse into one id.
        Set<Long> unitIds = new HashSet<>(16);
        for (DynamicObject record : BusinessDataServiceHelper.load(entity, FIELD_SUPERVISORY_UNIT, monthFilters)) {
            DynamicObject unit = record.getDynamicObject(FIELD_SUPERVISORY_UNIT);
            if (unit != null) {
                unitIds.add(unit.getLong("id"));
            }
        }
        return unitIds;
    }

    /**
     * Uses midnight in the system default zone, the same zone used to derive the month start, so
     * the two bounds match.
     */
    private static Date toDate(LocalDate localDate) {
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
