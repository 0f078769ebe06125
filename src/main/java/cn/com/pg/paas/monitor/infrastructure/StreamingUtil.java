/*
 * Posts API log records as JSON to the configured event hub URL, sending the configured token as
 * the Authorization header.
 */
package cn.com.pg.paas.monitor.infrastructure;

import cn.com.pg.paas.monitor.domain.entity.ApiLogObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.RequestEntity;
import org.springframework.web.client.RestTemplate;

public class StreamingUtil {
    private static final Logger log = LoggerFactory.getLogger(StreamingUtil.class);
    private final RestTemplate restTemplate = new RestTemplate();
    @Value("${paas.monitor.eventhub.url:}")
    private String url;
    @Value("${paas.monitor.eventhub.sas-token:}")
    private String sasToken;

    public void sendEventhub(ApiLogObject event) {
        try {
            // The call is synchronous, and the response body is read as a String and then
            // discarded.
            this.restTemplate.exchange(RequestEntity.post(this.url + "/messages").header("Authorization", this.sasToken).body(event), String.class);
        } catch (Exception e) {
            // Any exception is only logged with its message, so a failed send never reaches the
            // caller or the request being measured.
            log.error("Event Hub send failed: {}", e.getMessage());
        }
    }
}
