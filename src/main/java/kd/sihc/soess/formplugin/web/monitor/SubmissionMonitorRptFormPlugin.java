package kd.sihc.soess.formplugin.web.monitor;

import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * 报送情况看板 form页插件
 */
public class SubmissionMonitorRptFormPlugin extends AbstractReportFormPlugin {

}
