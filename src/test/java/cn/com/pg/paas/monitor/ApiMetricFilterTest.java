/*
 * Boots the example application with a mocked custom-metric hook and a local HTTP server that
 * records incoming events. It then checks the event sent per request, how a custom metric is
 * merged into it, and the JSON log format.
 */
package cn.com.pg.paas.monitor;

import cn.com.pg.paas.monitor.domain.entity.ApiLogExtend;
import cn.com.pg.paas.monitor.domain.services.ICustomApiMetric;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.BDDMockito.given;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class ApiMetricFilterTest {
    /**
     * Static so the handler created in the static setup can fill it. poll does not wait, so each
     * test relies on the event being posted before perform returns.
     */
    private static final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    @Autowired
    private MockMvc mockMvc;
    @MockBean
    private ICustomApiMetric customApiMetric;

    @BeforeAll
    static void startHub() throws Exception {
        // Binds loopback port 8089 for the whole class and is never stopped; a backlog of 0 means
        // the system default.
        HttpServer hub = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        hub.createContext("/HUB/messages", exchange -> {
            // Joins the Authorization header and the body into one string so that a single
            // assertion chain can check both.
            events.add(exchange.getRequestHeaders().getFirst("Authorization") + new String(exchange.getRequestBody().readAllBytes()));
            // Answers 201 with length -1, which means the response has no body.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        hub.start();
    }

    @Test
    void sendsOneEventPerRequest() throws Exception {
        // The query carries api_key k1 and the header carries apiKey k2, and the assertion expects
        // k1, so the query value wins here.
        this.mockMvc.perform(get("/hello?api_key=k1").header("apiKey", "k2"));
        assertThat(events.poll()).startsWith("SharedAccessSignature ").contains("\"app_name\":\"example\"",
                "\"api_name_with_method\":\"GET /hello\"", "\"http_status_code\":200", "\"api_key\":\"k1\"");
    }

    @Test
    void customMetricReadsTheBody() throws Exception {
        ApiLogExtend extend = new ApiLogExtend();
        extend.setError_code(7);
        extend.setDimension(Map.of("monitorType", "other", "tenant", "t1"));
        // Matches only when the hook receives exactly "héllo", so the copied body must be decoded
        // with its non-ASCII character intact.
        given(this.customApiMetric.getCustomMetric(eq("héllo"), any(), any(), any(), any())).willReturn(extend);
        this.mockMvc.perform(get("/body.txt")).andExpect(content().string("héllo"));
        // The hook supplies monitorType "other" but the event is expected to carry API_METRIC,
        // while tenant and error_code pass through.
        assertThat(events.poll()).contains("\"error_code\":7", "\"tenant\":\"t1\"", "\"monitorType\":\"API_METRIC\"");
    }

    @Test
    void logsJsonLinesWithTraceId(CapturedOutput output) throws Exception {
        this.mockMvc.perform(get("/hello"));
        // Expects the log line written by /hello to be a single JSON object whose traceId is "TID:
        // N/A".
        assertThat(output.getOut()).containsPattern("\\{.*\"message\":\"hello called\".*\"traceId\":\"TID: N/A\"}");
    }
}
