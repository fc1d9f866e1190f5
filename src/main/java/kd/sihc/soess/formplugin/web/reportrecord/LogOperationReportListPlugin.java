/*
 * Limits the log operation list to records whose business app number is soess.
 */
package kd.sihc.soess.formplugin.web.reportrecord;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 日志操作信息过滤业务应用为soess
 *
 */
public final class LogOperationReportListPlugin extends AbstractListPlugin {

    private static final String BIZAPP_NUMBER_SOESS = "soess";

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Added as a custom filter on every query, so users cannot clear it from the list's filter
        // panel.
        event.addCustomQFilter(new QFilter("bizapp.number", "=", BIZAPP_NUMBER_SOESS));
    }

}
