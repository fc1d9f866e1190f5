/*
 * Binds the shared base report plugin to the soehrr_centralsalaryrpt entity for permission
 * lookups.
 */
package kd.sihc.soess.formplugin.web.report;

/**
 * 中间工资汇总表报表插件
 */
public final class CentralSalaryReportFormPlugin extends SoessReportFormPluginBase {

  @Override
  protected String getEntityNumber() {
    return "soehrr_centralsalaryrpt";
  }
}
