/*
 * Removes the report status filter from the list's common filter area unless
 * DetailDataHelper.getClientsType returns "2". Scheme filter columns are not touched, so the field
 * is only hidden from the common filter area.
 */
package kd.sihc.soess.formplugin.web.detaildata;

import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.sihc.soess.business.detaildata.DetailDataHelper;

public class SoessRptDataFieldList extends AbstractListPlugin {

    private static final String FIELD_SASAC_REPORT_STATUS = "sasacreportstatus";
    private static final String FIELD_REPORT_STATUS = "reportstatus";

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // clientsType 不为 "2" 时移除报送状态(reportstatus) 筛选项
        String clientsType = DetailDataHelper.getClientsType();
        // A null client type also fails this equality check, so the filter is removed in that case
        // too.
        if (!"2".equals(clientsType)) {
            List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
            if (commonFilterColumns != null) {
                // Removes every column whose field name matches, not only the first one.
                commonFilterColumns.removeIf(col -> FIELD_REPORT_STATUS.equals(col.getFieldName()));
            }
        }
    }

}
