/*
 * Runs a minimal web application whose /hello endpoint logs a line and returns a fixed string.
 */
package cn.com.pg.paas.monitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootApplication
@RestController
public class ExampleApplication {
    private static final Logger log = LoggerFactory.getLogger(ExampleApplication.class);

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * The tests depend on this path, its "hello called" log message and its 200 response.
     */
    @GetMapping("/hello")
    public String hello() {
        log.info("hello called");
        return "hello";
    }
}
