/*
 * Binds the shared base report plugin to the soehrr_cashrewardreport entity for permission
 * lookups.
 */
package kd.sihc.soess.formplugin.web.report;

/**
 * 现金奖励统计表报表插件
 */
public final class CashRewardReportFormPlugin extends SoessReportFormPluginBase {

  @Override
  protected String getEntityNumber() {
    return "soehrr_cashrewardreport";
  }
}
