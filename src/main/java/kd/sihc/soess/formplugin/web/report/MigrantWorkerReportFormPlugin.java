/*
 * Binds the shared base report plugin to the soehrr_migrantworkerrpt entity, used by its
 * permission lookups.
 */
package kd.sihc.soess.formplugin.web.report;

/**
 * 农民合同工平均工资汇总表报表插件
 */
public final class MigrantWorkerReportFormPlugin extends SoessReportFormPluginBase {

  @Override
  protected String getEntityNumber() {
    return "soehrr_migrantworkerrpt";
  }
}
