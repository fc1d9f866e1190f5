/*
 * Narrows the report type picker in the report record list's filter panel to the eight report
 * entities handled by the report plugins. When a filter field named reporttype opens its picker,
 * the standard F7 list form is used and an in-filter on number is added.
 */
package kd.sihc.soess.formplugin.web.reportrecord;

import java.util.List;

import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 报表记录列表插件，限制报表类型F7的可选范围
 *
 */
public final class ReportRecordListPlugin extends AbstractListPlugin {

    private static final String FIELD_REPORTTYPE = "reporttype";
    private static final String F7_LIST_TEMPLATE = "bos_listf7";
    /**
     * These match the entity numbers returned by the report plugins, so a new report needs its
     * number added here as well.
     */
    private static final String[] ALLOWED_DATATYPE_NUMBERS = {
        "soehrr_awardactuatereport",
        "soehrr_cashrewardreport",
        "soehrr_centralsalaryrpt",
        "soehrr_empsalaryreport",
        "soehrr_levelorgreport",
        "soehrr_manpowercostreport",
        "soehrr_migrantworkerrpt",
        "soehrr_sellactuatereport"
    };

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);

        String fieldName = args.getFieldName();
        // startsWith matches any filter field key that begins with reporttype, not only the exact
        // key.
        if (fieldName != null && fieldName.startsWith(FIELD_REPORTTYPE)) {
            // 使用标准F7列表模板
            args.setFormId(F7_LIST_TEMPLATE);
            // Filters are added to the event's own list, so they apply to the picker that is about
            // to open.
            List<QFilter> filters = args.getQfilters();
            // 过滤 number 字段在 ALLOWED_DATATYPE_NUMBERS 列表内的数据
            filters.add(new QFilter("number", "in", ALLOWED_DATATYPE_NUMBERS));
        }
    }

}
