/*
 * Times each HTTP request, runs the rest of the filter chain, then builds an ApiLogObject from the
 * request, the response status and the service identity and sends it through streamingUtil. Unless
 * the injected customApiMetric has the exact class name in the check, the response is wrapped in
 * HttpServletResponseCopier so its body can be read afterwards. That body is passed to
 * getCustomMetric, which may add an error code and extra dimensions.
 */
package cn.com.pg.paas.monitor.infrastructure.monitor;

import cn.com.pg.paas.monitor.domain.entity.ApiLogExtend;
import cn.com.pg.paas.monitor.domain.entity.ApiLogObject;
import cn.com.pg.paas.monitor.domain.enums.MonitorType;
import cn.com.pg.paas.monitor.domain.services.ICustomApiMetric;
import cn.com.pg.paas.monitor.infrastructure.ServiceInfoUtil;
import cn.com.pg.paas.monitor.infrastructure.StreamingUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.web.filter.OncePerRequestFilter;

public class ApiMetricFilter extends OncePerRequestFilter implements Ordered {
    private static final Logger log = LoggerFactory.getLogger(ApiMetricFilter.class);
    @Autowired
    private StreamingUtil streamingUtil;
    @Autowired
    private ServiceInfoUtil serviceInfoUtil;
    @Autowired
    private ICustomApiMetric customApiMetric;
    /**
     * Integer.MAX_VALUE is the lowest Ordered precedence, so this filter is placed after every
     * filter with a smaller order value.
     */
    private int order = Integer.MAX_VALUE;

    public int getOrder() {
        return this.order;
    }

    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        long beginTime = System.currentTimeMillis();
        // Only fills in a missing charset, so an encoding already chosen upstream is kept.
        if (response.getCharacterEncoding() == null) {
            response.setCharacterEncoding("UTF-8");
        }

        try {
            // The default metric implementation ignores the body, so the response is only copied for custom ones
            if (this.customApiMetric.getClass().getTypeName().equals("cn.com.pg.paas.monitor.infrastructure.CustomMetric")) {
                filterChain.doFilter(request, response);
            } else {
                HttpServletResponseCopier responseCopier = new HttpServletResponseCopier(response);
                // Reassigning response lets the finally block pass the copier to getApiMetric,
                // which finds it by instanceof to read the body; without this the body is never
                // read.
                response = responseCopier;
                filterChain.doFilter(request, responseCopier);
            }
        } finally {
            // Runs in finally, so a request whose chain throws is still reported, with whatever
            // status was set before the exception.
            this.getApiMetric(request, response, beginTime);
        }

    }

    private void getApiMetric(HttpServletRequest request, HttpServletResponse response, long beginTime) {
        String responseBody = "";
        long endTime = System.currentTimeMillis();
        // Covers the whole downstream chain, e.g. begin 1000 and end 1250 give 250 ms.
        long interval = endTime - beginTime;
        ApiLogObject apiLogObject = new ApiLogObject();
        apiLogObject.setCall_time(beginTime);
        apiLogObject.setApp_name(this.serviceInfoUtil.getAppName());
        apiLogObject.setApi_name(request.getRequestURI());
        apiLogObject.setApi_name_with_method(request.getMethod().toUpperCase() + " " + request.getRequestURI());
        apiLogObject.setResponse_time(interval);
        apiLogObject.setHttp_status_code(response.getStatus());
        apiLogObject.setPod_name(this.serviceInfoUtil.getPodName());
        apiLogObject.setPlatform(this.serviceInfoUtil.getPlatform());
        apiLogObject.setHttp_method(request.getMethod().toUpperCase());
        apiLogObject.setQuery_string(request.getQueryString());
        String userAgent = request.getHeader("user-agent");
        if (StringUtils.isNotBlank(userAgent)) {
            apiLogObject.setUser_agent(userAgent);
        }

        String xff = request.getHeader("x-forwarded-for");
        if (StringUtils.isNotBlank(xff)) {
            apiLogObject.setX_forwarded_for(xff);
        }

        // The api_key parameter wins; the apiKey header is read only when the parameter is blank.
        String apiKey = request.getParameter("api_key");
        if (StringUtils.isNotBlank(apiKey)) {
            apiLogObject.setApi_key(apiKey);
        } else {
            apiKey = request.getHeader("apiKey");
            if (StringUtils.isNotBlank(apiKey)) {
                apiLogObject.setApi_key(apiKey);
            }
        }

        // Custom dimensions are merged first and monitorType is put last, so it overwrites any
        // monitorType key a custom metric returns.
        Map<String, Object> map = new HashMap<>();
        apiLogObject.setHost(this.serviceInfoUtil.getIpAdress() + ":" + this.serviceInfoUtil.getPort());
        if (response instanceof HttpServletResponseCopier) {
            HttpServletResponseCopier copier = (HttpServletResponseCopier)response;
            // UTF-8, as Spring writes JSON, whatever charset the response reports.
            responseBody = new String(copier.getCopy(), StandardCharsets.UTF_8);
        }

        // A blank body, either from the pass-through case or an empty response, skips the custom
        // metric, leaving error_code and custom dimensions unset.
        if (StringUtils.isNotBlank(responseBody)) {
            try {
                ApiLogExtend apiLogExtend = this.customApiMetric.getCustomMetric(responseBody, request, response, null, null);
                if (apiLogExtend != null) {
                    // -1 means no error code, so error_code is left unset.
                    if (apiLogExtend.getError_code() != -1) {
                        apiLogObject.setError_code(apiLogExtend.getError_code());
                    }

                    if (apiLogExtend.getDimension() != null) {
                        map.putAll(apiLogExtend.getDimension());
                    }
                }
            } catch (Exception e) {
                // The failure is logged and swallowed so the event below is still sent.
                log.error(e.getMessage(), e);
            }
        }

        map.put("monitorType", MonitorType.API_METRIC);
        apiLogObject.setDimension(map);
        this.streamingUtil.sendEventhub(apiLogObject);
    }
}
