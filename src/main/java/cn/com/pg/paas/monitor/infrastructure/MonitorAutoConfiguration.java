/*
 * Registers the API metric filter, the event sender and the service info reader, plus a default
 * custom-metric hook.
 */
package cn.com.pg.paas.monitor.infrastructure;

import cn.com.pg.paas.monitor.domain.services.ICustomApiMetric;
import cn.com.pg.paas.monitor.infrastructure.monitor.ApiMetricFilter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ApiMetricFilter.class, StreamingUtil.class, ServiceInfoUtil.class})
public class MonitorAutoConfiguration {
    // Applies only when no other ICustomApiMetric bean exists, so an application's own bean, or
    // the test's mock, replaces the null-returning default.
    @Bean
    @ConditionalOnMissingBean
    public ICustomApiMetric customApiMetric() {
        return new CustomMetric();
    }
}
