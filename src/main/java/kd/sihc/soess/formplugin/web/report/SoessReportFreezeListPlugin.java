/*
 * Freezes the leading columns of a report list by marking each column fixed, from the left, up to
 * and including the first hyperlink column. Lookup lists are left as they are.
 */
package kd.sihc.soess.formplugin.web.report;

import java.util.List;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 薪酬规划报表表头列冻结插件
 * 在 beforeCreateListColumns 中将第一个链接列及其之前的所有列设为固定列，实现列冻结效果
 *
 */
public final class SoessReportFreezeListPlugin extends AbstractListPlugin {

    private static final Log log = LogFactory.getLog(SoessReportFreezeListPlugin.class);

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        ListShowParameter listShowParameter = (ListShowParameter)this.getView().getFormShowParameter();
        // Lists opened as lookup pickers keep their normal column layout.
        if (listShowParameter.isLookUp()) {
            return;
        }

        List<IListColumn> columns = args.getListColumns();
        // For columns A, B (hyperlink), C, only A and B become fixed; if no column is a hyperlink,
        // every column ends up fixed.
        for (IListColumn column : columns) {
            column.setFixed(true);
            if (column.isHyperlink()) {
                log.info("冻结列设置成功: fieldKey={}", column.getListFieldKey());
                break;
            }
        }
    }
}
