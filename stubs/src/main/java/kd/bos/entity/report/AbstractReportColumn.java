/*
 * Stand-in for the platform: the base of report columns.
 */
package kd.bos.entity.report;

public abstract class AbstractReportColumn {
}
