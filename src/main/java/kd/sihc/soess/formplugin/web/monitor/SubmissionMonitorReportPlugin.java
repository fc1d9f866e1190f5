/*
 * Supplies the column layout and data for the submission monitor report. getColumns appends a
 * fixed sequence of text columns (unit name, month, one status per report, overall progress and an
 * overall status) with captions loaded through ResManager. It then passes the list on to the
 * superclass. query reads the belong date and supervisory unit from the report filter and has
 * SubmissionMonitorQueryService build the DataSet. The field keys set here name the fields each
 * column displays.
 */
package kd.sihc.soess.formplugin.web.monitor;

import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ColumnStyle;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soess.business.sasac.SubmissionMonitorQueryService;

/**
 * 报送情况看板报表插件
 * 列：单位名称、报送月份、各报表报送状态、整体进度、状态。
 * 本类继承 AbstractReportListDataPlugin，仅负责查询和返回数据。
 */
public class SubmissionMonitorReportPlugin extends AbstractReportListDataPlugin {

    private static final Log log = LogFactory.getLog(SubmissionMonitorReportPlugin.class);
    private static final String MODULE = "sihc-soess-formplugin";

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        // Columns appear in the order they are added; only the unit name keeps default alignment,
        // and every other column is centered.
        columns.add(createColumn("unitname",
                ResManager.loadKDString("单位名称", "SubmissionMonitorReportPlugin_1", MODULE), false));
        columns.add(createColumn("month",
                ResManager.loadKDString("报送月份", "SubmissionMonitorReportPlugin_2", MODULE), true));
        // 各报表报送状态列
        columns.add(createStatusColumn("unitinfo",
                ResManager.loadKDString("企业各级次单位信息情况表", "SubmissionMonitorReportPlugin_3", MODULE)));
        columns.add(createStatusColumn("income",
                ResManager.loadKDString("企业职工收入情况表", "SubmissionMonitorReportPlugin_4", MODULE)));
        columns.add(createStatusColumn("incentivesell",
                ResManager.loadKDString("企业职工中长期激励情况表-出售股权型", "SubmissionMonitorReportPlugin_5", MODULE)));
        columns.add(createStatusColumn("incentivereward",
                ResManager.loadKDString("企业职工中长期激励情况表-奖励股权型", "SubmissionMonitorReportPlugin_6", MODULE)));
        columns.add(createStatusColumn("incentivecash",
                ResManager.loadKDString("企业职工中长期激励情况表-奖励现金型", "SubmissionMonitorReportPlugin_7", MODULE)));
        columns.add(createStatusColumn("laborcost",
                ResManager.loadKDString("企业各级单位人工成本情况表", "SubmissionMonitorReportPlugin_8", MODULE)));
        columns.add(createStatusColumn("migrant",
                ResManager.loadKDString("企业农民工情况表", "SubmissionMonitorReportPlugin_9", MODULE)));
        columns.add(createStatusColumn("executive",
                ResManager.loadKDString("企业各级负责人年度薪酬情况表", "SubmissionMonitorReportPlugin_10", MODULE)));
        columns.add(createColumn("progress",
                ResManager.loadKDString("整体进度", "SubmissionMonitorReportPlugin_11", MODULE), true));
        // The overall status column goes through the same centered status helper as the per-report
        // columns.
        columns.add(createStatusColumn("overallstatus",
                ResManager.loadKDString("状态", "SubmissionMonitorReportPlugin_12", MODULE)));
        return super.getColumns(columns);
    }

    /** 状态列：居中对齐 */
    private ReportColumn createStatusColumn(String key, String name) {
        return createColumn(key, name, true);
    }

    /**
     * 按归属日期和监管单位查询报送情况数据
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable {
        // 获取报表查询过滤条件
        Date belongDate = resolveBelongDate(queryParam);
        Long supervisoryUnitId = queryParam.getFilter().getLong("supervisoryunit");
        // Both filter values are logged on every query, which shows exactly what was passed to the
        // service.
        log.info("[SubmissionMonitor] query belongDate={}, supervisoryUnitId={}", belongDate, supervisoryUnitId);
        // 构建查询服务
        SubmissionMonitorQueryService queryService = new SubmissionMonitorQueryService();
        return queryService.buildDataSet(belongDate, supervisoryUnitId);
    }

    // ==================== 查询条件处理 ====================


    /**
     * 读取报表查询条件中的归属日期(belongdate)
     *
     * @return Date
     */
    private Date resolveBelongDate(ReportQueryParam queryParam) {
        // No default or check is applied; the filter value is passed to the service unchanged.
        return queryParam.getFilter().getDate("belongdate");
    }

    // ==================== 字段列表构建 ====================


    /** 创建列，centerAlign=true 居中 */
    private ReportColumn createColumn(String key, String name, boolean centerAlign) {
        ReportColumn col = new ReportColumn();
        col.setFieldKey(key);
        col.setCaption(new LocaleString(name));
        // Every column is declared text, including month and progress, so the values are shown as
        // the DataSet supplies them rather than formatted as dates or numbers.
        col.setFieldType("text");
        if (centerAlign) {
            // Each centered column gets its own ColumnStyle instance instead of sharing one.
            ColumnStyle style = new ColumnStyle();
            style.setTextAlign("center");
            col.setStyle(style);
        }
        return col;
    }
}
