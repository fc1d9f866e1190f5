/*
 * Binds the shared base report plugin to the soehrr_manpowercostreport entity for permission
 * lookups.
 */
package kd.sihc.soess.formplugin.web.report;

/**
 * 人力成本占比一览表报表插件
 */
public final class ManpowerCostReportFormPlugin extends SoessReportFormPluginBase {

  @Override
  protected String getEntityNumber() {
    return "soehrr_manpowercostreport";
  }
}
