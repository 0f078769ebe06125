/*
 * Hook through which an application derives an error code and dimensions for a call from its
 * response body and servlet context.
 */
package cn.com.pg.paas.monitor.domain.services;

import cn.com.pg.paas.monitor.domain.entity.ApiLogExtend;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ICustomApiMetric {
    ApiLogExtend getCustomMetric(String responseBody, HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex);
}
