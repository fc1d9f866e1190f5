/*
 * Binds the shared base report plugin to the soehrr_awardactuatereport entity for permission
 * lookups.
 */
package kd.sihc.soess.formplugin.web.report;

/**
 * 奖励执行汇总表报表插件
 */
public final class AwardActuateReportFormPlugin extends SoessReportFormPluginBase {

  @Override
  protected String getEntityNumber() {
    return "soehrr_awardactuatereport";
  }
}
