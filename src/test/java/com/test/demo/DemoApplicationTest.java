/*
 * Tests a Spring Boot program that saves the file named by its argument as a PostgreSQL large
 * object and prints the object's id. Each test runs the autowired application again and checks
 * stdout, stderr and the database. Only output printed after the start-up run is compared.
 */
package com.test.demo;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class DemoApplicationTest {

    @Autowired
    DemoApplication app;

    @Autowired
    JdbcTemplate jdbc;

    @Test
    void savesEachFileAsOneCommittedLargeObject(@TempDir Path dir, CapturedOutput output) throws Exception {
        byte[] binary = new byte[300_000];
        // A fixed seed keeps the 300,000-byte binary payload the same on every run.
        new Random(1).nextBytes(binary);
        for (byte[] bytes : new byte[][] {"hello\n".getBytes(), binary}) {
            Path file = Files.write(dir.resolve("f" + bytes.length), bytes);
            // The printed id is stripped of its line ending so it can be parsed as a number.
            String oid = newOut(output, file.toString()).strip();
            assertThat(oid).matches("\\d+");
            // lo_get reads the whole object back, so equal bytes show the complete file was
            // stored.
            assertThat(jdbc.queryForObject("select lo_get(?)", byte[].class, Long.parseLong(oid))).isEqualTo(bytes);
        }
    }

    @Test
    void withoutArgumentSavesNothing(CapturedOutput output) {
        String count = "select count(*) from pg_largeobject_metadata";
        // Comparing the metadata row count before and after shows that no large object was
        // created.
        long before = jdbc.queryForObject(count, Long.class);
        String message = "❌ No file path provided." + System.lineSeparator();
        assertThat(output.getOut()).isEqualTo(message); // the start-up run: no banner or log line
        assertThat(newOut(output)).isEqualTo(message);
        assertThat(jdbc.queryForObject(count, Long.class)).isEqualTo(before);
    }

    @Test
    void missingFileReportsErrorOnStderr(CapturedOutput output) {
        // A missing path prints nothing on stdout, and the error goes to stderr with the path.
        assertThat(newOut(output, "does/not/exist")).isEmpty();
        assertThat(output.getErr()).contains("Error saving large object: does/not/exist");
    }

    /** Runs the program and returns what it printed on stdout; the start-up run's output comes before. */
    private String newOut(CapturedOutput output, String... args) {
        // The captured length before the run marks where this run's output begins.
        int start = output.getOut().length();
        app.run(args);
        return output.getOut().substring(start);
    }
}
