/*
 * Binds the shared base report plugin to the soehrr_empsalaryreport entity for permission lookups.
 */
package kd.sihc.soess.formplugin.web.report;

/**
 * 人均薪酬包一览表报表插件
 */
public final class EmpSalaryReportFormPlugin extends SoessReportFormPluginBase {

  @Override
  protected String getEntityNumber() {
    return "soehrr_empsalaryreport";
  }
}
