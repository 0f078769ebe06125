/*
 * A Logback JSON layout that adds a traceId field, filled for each logging event by SkyWalking's
 * pattern converter, to every JSON log line.
 */
package cn.com.pg.paas.monitor.infrastructure.skywalking;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.contrib.json.classic.JsonLayout;

import java.util.Map;

import org.apache.skywalking.apm.toolkit.log.logback.v1.x.LogbackPatternConverter;

public class TraceIdJsonLayout extends JsonLayout {
    public static final String TRACEID_ATTR_NAME = "traceId";
    /**
     * Defaults to true; Logback configuration can turn it off through setIncludeTraceId.
     */
    protected boolean includeTraceId = true;
    private LogbackPatternConverter skywalkingLogbackPatternConverter = new LogbackPatternConverter();

    protected void addCustomDataToJsonMap(Map<String, Object> map, ILoggingEvent event) {
        // The includeTraceId flag decides whether add writes the traceId entry into the map.
        this.add(TRACEID_ATTR_NAME, this.includeTraceId, this.skywalkingLogbackPatternConverter.convert(event), map);
    }

    public boolean isIncludeTraceId() {
        return this.includeTraceId;
    }

    public void setIncludeTraceId(boolean includeTraceId) {
        this.includeTraceId = includeTraceId;
    }
}
