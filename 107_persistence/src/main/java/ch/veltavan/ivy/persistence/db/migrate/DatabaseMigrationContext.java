package ch.veltavan.ivy.persistence.db.migrate;

import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.ivy.persistence.db.convert.IConfigWriter;
import ch.veltavan.job.JobLogger;
import ch.veltavan.log.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Everything that is needed during the migration phase.
 */
public record DatabaseMigrationContext(Connection connection, JobLogger log, ISqlQuoter quoter,
        IConfigWriter legacyConfigWriter, IConfigWriter configWriter) {
    public static Logger LOGGER = Logger.getLogger("ch.veltavan.ivy.persistence.db.convert");

    /**
     * Convenience method to conveniently quote entities in migration sql.
     */
    public String quoteIdentifier(String identifier) {
        StringBuilder builder = new StringBuilder();
        quoter.quoteIdentifier(identifier, builder);
        return builder.toString();
    }

    /**
     * Convenience method to prepare a statement on the migration connection.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // Statements are opened on the shared migration connection. The caller must close them, as
        // the migrations do with try-with-resources.
        return connection.prepareStatement(sql);
    }

    /**
     * Convenience method to create a statement on the migration connection.
     */
    public Statement createStatement() throws SQLException {
        return connection.createStatement();
    }
}
