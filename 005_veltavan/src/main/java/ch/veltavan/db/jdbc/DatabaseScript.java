package ch.veltavan.db.jdbc;

import ch.veltavan.job.AbstractJobAction;
import ch.veltavan.job.IJobAction;
import ch.veltavan.job.JobContext;
import ch.veltavan.job.JobException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A SQL script of a database product, e.g. the one that creates the tables of the system database.
 * Statements end with a semicolon at the end of a line, or with a line that holds only
 * <code>GO</code> or <code>/</code>, which also ends blocks that contain semicolons. Lines starting
 * with <code>--</code> are comments. Placeholders such as <code>${databaseName}</code> are
 * replaced by {@link #replaceProperties(Map)}.
 */
public class DatabaseScript {
  private final DatabaseProduct product;
  private final String name;
  private String script;

  private DatabaseScript(DatabaseProduct product, String name, String script) {
    this.product = product;
    this.name = name;
    this.script = script;
  }

  public static DatabaseScript load(DatabaseProduct product, URL script) {
    try (InputStream in = script.openStream()) {
      String path = script.getPath();
      return new DatabaseScript(product, path.substring(path.lastIndexOf('/') + 1),
              new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    catch (IOException ex) {
      throw new IllegalStateException("Could not read database script " + script, ex);
    }
  }

  public String getScript() {
    return script;
  }

  /**
   * Replaces each key of the map, e.g. <code>${databaseName}</code>, by its value.
   */
  public void replaceProperties(Map<String, String> properties) {
    script = replace(script, properties);
  }

  private static String replace(String text, Map<String, String> properties) {
    String replaced = text;
    for (Map.Entry<String, String> property : properties.entrySet()) {
      if (property.getValue() != null) {
        replaced = replaced.replace(property.getKey(), property.getValue());
      }
    }
    return replaced;
  }

  /**
   * Executes the statements of the script one after the other on the connection.
   * @param log receives a line for each statement
   */
  public void execute(Connection connection, Consumer<String> log) throws SQLException {
    execute(connection, script, log);
  }

  private static void execute(Connection connection, String sql, Consumer<String> log) throws SQLException {
    try (Statement stmt = connection.createStatement()) {
      for (String statement : statements(sql)) {
        log.accept(firstLine(statement));
        try {
          stmt.execute(statement);
        }
        catch (SQLException ex) {
          throw new SQLException("Could not execute statement " + statement + ": " + ex.getMessage(),
                  ex.getSQLState(), ex.getErrorCode(), ex);
        }
      }
    }
  }

  private static String firstLine(String statement) {
    int end = statement.indexOf('\n');
    return end < 0 ? statement : statement.substring(0, end) + " ...";
  }

  static List<String> statements(String sql) {
    List<String> statements = new ArrayList<>();
    StringBuilder statement = new StringBuilder();
    boolean block = false;
    for (String line : sql.split("\\R")) {
      String trimmed = line.trim();
      if (trimmed.startsWith("--") || (trimmed.isEmpty() && statement.length() == 0)) {
        continue;
      }
      if (trimmed.equalsIgnoreCase("GO") || trimmed.equals("/")) {
        add(statements, statement, block);
        block = false;
        continue;
      }
      if (statement.length() == 0) {
        String upper = trimmed.toUpperCase();
        block = upper.startsWith("BEGIN") || upper.startsWith("DECLARE") ||
                (upper.startsWith("CREATE") && (upper.contains(" TRIGGER ") || upper.contains(" PROCEDURE ")
                        || upper.contains(" FUNCTION ")) && !upper.contains(" CALL "));
      }
      statement.append(line).append('\n');
      if (!block && trimmed.endsWith(";")) {
        add(statements, statement, false);
      }
    }
    add(statements, statement, block);
    return statements;
  }

  private static void add(List<String> statements, StringBuilder statement, boolean block) {
    String text = statement.toString().trim();
    statement.setLength(0);
    if (!block) {
      while (text.endsWith(";")) {
        text = text.substring(0, text.length() - 1).trim();
      }
    }
    if (!text.isEmpty()) {
      statements.add(text);
    }
  }

  /**
   * @return a job step that executes the script, with the properties replaced, on the JDBC
   *         connection that an earlier step put into the job context
   */
  public IJobAction createJobAction(String actionName, Map<String, String> properties) {
    String replaced = replace(script, properties);
    return new AbstractJobAction(actionName) {
        @Override
        public void execute(JobContext context) throws JobException {
          Connection connection = (Connection) context.getProperty("ch.veltavan.jdbc.connection");
          if (connection == null) {
            throw new JobException("No database connection to execute script " + name);
          }
          try {
            DatabaseScript.execute(connection, replaced, line -> context.getLogger().info(line));
          }
          catch (SQLException ex) {
            throw new JobException("Could not execute script " + name, ex);
          }
        }
      };
  }

  @Override
  public String toString() {
    return "DatabaseScript[" + name + ", " + (product == null ? "?" : product.getName()) + "]";
  }
}
