/*
 * Exposes service identity read from configuration through getters; each property falls back to
 * empty, or to port 8080, when it is unset.
 */
package cn.com.pg.paas.monitor.infrastructure;

import java.net.InetAddress;
import java.net.UnknownHostException;

import lombok.Getter;
import org.springframework.beans.factory.annotation.Value;

@Getter
public class ServiceInfoUtil {
    @Value("${spring.application.name:}")
    private String appName;
    @Value("${HOSTNAME:}")
    private String podName;
    @Value("${paas.monitor.platform:}")
    private String platform;
    @Value("${server.port:8080}")
    private int port;

    public String getIpAdress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            // Returns an empty string instead of failing when the local host cannot be resolved.
            return "";
        }
    }
}
