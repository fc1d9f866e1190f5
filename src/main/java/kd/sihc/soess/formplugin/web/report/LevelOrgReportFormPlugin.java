/*
 * Binds the shared base report plugin to the soehrr_levelorgreport entity for permission lookups.
 */
package kd.sihc.soess.formplugin.web.report;

/**
 * 各级组织薪酬包一览表报表插件
 */
public final class LevelOrgReportFormPlugin extends SoessReportFormPluginBase {

  @Override
  protected String getEntityNumber() {
    return "soehrr_levelorgreport";
  }
}
