/*
 * Binds the shared base report plugin to the soehrr_sellactuatereport entity for permission
 * lookups.
 */
package kd.sihc.soess.formplugin.web.report;

/**
 * 销售部门奖励执行汇总表报表插件
 */
public final class SellActuateReportFormPlugin extends SoessReportFormPluginBase {

  @Override
  protected String getEntityNumber() {
    return "soehrr_sellactuatereport";
  }
}
