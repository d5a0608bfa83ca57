/*
 * Stores the bytes of an input stream as a PostgreSQL large object and returns its identifier as a
 * string, all inside one Spring-managed transaction.
 */
package com.test.demo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.postgresql.PGConnection;
import org.postgresql.largeobject.LargeObject;
import org.postgresql.largeobject.LargeObjectManager;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class LargeObjectService {

    private final DataSource dataSource;

    public LargeObjectService(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public String saveLargeObject(InputStream inputStream) throws SQLException {
        // The connection comes from the current transaction, so the large object is created and
        // written within it.
        Connection connection = DataSourceUtils.getConnection(dataSource);

        try {
            // Unwrapping to the driver's connection gives access to the PostgreSQL large-object
            // API.
            PGConnection pgConnection = connection.unwrap(PGConnection.class);
            LargeObjectManager lobj = pgConnection.getLargeObjectAPI();

            long oid = lobj.createLO(LargeObjectManager.READWRITE);
            LargeObject obj = lobj.open(oid, LargeObjectManager.WRITE);

            try (OutputStream os = obj.getOutputStream()) {
                inputStream.transferTo(os); // streams file content to Postgres
            }
            obj.close();

            // The numeric identifier becomes its decimal text, for example 16384 becomes "16384".
            return String.valueOf(oid);
        } catch (IOException e) {
            // Wrapping in an unchecked exception lets Spring's default rules roll the transaction
            // back.
            throw new RuntimeException("Error writing LO", e);
        } finally {
            // Inside a transaction this leaves the connection bound to it instead of closing it.
            DataSourceUtils.releaseConnection(connection, dataSource);
        }
    }
}
