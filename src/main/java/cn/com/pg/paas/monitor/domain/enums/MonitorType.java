/*
 * Lists the monitor types; API_METRIC is the only one.
 */
package cn.com.pg.paas.monitor.domain.enums;

public enum MonitorType {
    API_METRIC
}
