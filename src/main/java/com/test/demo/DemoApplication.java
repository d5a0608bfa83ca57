/*
 * Starts a Spring Boot application whose command-line runner opens the file named by the first
 * argument, passes its stream to the large-object service and prints the returned identifier.
 */
package com.test.demo;

import java.io.FileInputStream;
import java.io.InputStream;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DemoApplication implements CommandLineRunner {

    private final LargeObjectService largeObjectService;

    public DemoApplication(LargeObjectService largeObjectService) {
        this.largeObjectService = largeObjectService;
    }

    public static void main(String[] args) {
        SpringApplication.run(DemoApplication.class, args);
    }


    @Override
    public void run(String... args) {
        // With no argument it prints a message and returns without touching the database.
        if (args.length < 1) {
            System.out.println("❌ No file path provided.");
            return;
        }

        String filePath = args[0];

        // The file stream stays open until the service call returns and is closed whether or not
        // storing succeeded.
        try (InputStream inputStream = new FileInputStream(filePath)) {
            String oid = largeObjectService.saveLargeObject(inputStream);
            System.out.println(oid);
        } catch (Exception e) {
            System.err.println("Error saving large object: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
