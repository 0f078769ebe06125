/*
 * Carries one API call's log record: its timing, request details, service identity, caller key,
 * error code and extra dimensions. The test expects these snake_case field names to appear
 * unchanged in the JSON sent to the event hub.
 */
package cn.com.pg.paas.monitor.domain.entity;

import java.util.Map;

import lombok.Data;

@Data
public class ApiLogObject {
    private long call_time;
    private String app_name;
    private String api_name;
    private String api_name_with_method;
    private long response_time;
    private int http_status_code;
    private String pod_name;
    private String platform;
    private String http_method;
    private String query_string;
    private String user_agent;
    private String x_forwarded_for;
    private String api_key;
    private String host;
    private Integer error_code;
    private Map<String, Object> dimension;
}
