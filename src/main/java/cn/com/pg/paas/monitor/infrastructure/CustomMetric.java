/*
 * Default hook that adds no custom metric: it returns null for every call, whatever body, request,
 * response or exception it is given.
 */
package cn.com.pg.paas.monitor.infrastructure;

import cn.com.pg.paas.monitor.domain.entity.ApiLogExtend;
import cn.com.pg.paas.monitor.domain.services.ICustomApiMetric;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CustomMetric implements ICustomApiMetric {
    public ApiLogExtend getCustomMetric(String responseBody, HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        return null;
    }
}
