/*
 * Holds an API log's error code, which defaults to -1, and its extra dimensions.
 */
package cn.com.pg.paas.monitor.domain.entity;

import java.util.Map;

import lombok.Data;

@Data
public class ApiLogExtend {
    private int error_code = -1;
    private Map<String, Object> dimension;
}
