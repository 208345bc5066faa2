/*
 * Describes one traced execution of a prepared statement as a span named "System Database". Its
 * attributes are built when attributes() is called: the pretty and prepared SQL, the database
 * connection and version details, then each bound parameter value. A result records the update
 * count. The static databaseAttributes is also used by the connection validity span in
 * TracedConnection.
 */
package ch.veltavan.ivy.persistence.internal.db.trace;

import static ch.veltavan.ivy.trace.Attribute.attribute;
import static ch.veltavan.ivy.trace.SpanResult.ok;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import java.util.ArrayList;
import java.util.List;

final class SystemDatabaseSpan implements SpanInstance<Integer>
{
  static final String SYSTEM_DATABASE = "System Database";
  
  private final TracedPreparedStatement stmt;

  SystemDatabaseSpan(TracedPreparedStatement stmt)
  {
    this.stmt = stmt;
  }

  @Override
  public String name()
  {
    return SYSTEM_DATABASE;
  }

  @Override
  public List<Attribute> attributes()
  {
    // Copied into an ArrayList because List.of returns an immutable list; the order is statement,
    // then database, then arguments.
    var attributes = new ArrayList<>(stmtAttributes());
    attributes.addAll(databaseAttributes(stmt.getDatabase()));
    attributes.addAll(arguments());
    return attributes;
  }

  private List<Attribute> stmtAttributes()
  {
    return List.of(
            attribute("sql.statement", stmt.getPrettySql()),
            attribute("sql.prepared.statement", stmt.getPreparedSql()));
  }
  
  /**
   * Builds one attribute per bound value, in the order getParameterValues returns them.
   */
  private List<Attribute> arguments()
  {
    var attributes = new ArrayList<Attribute>();
    var values = stmt.getParameterValues();
    // Numbering starts at 1 to match JDBC parameter indexes, so two bound values yield
    // sql.prepared.statement.args.1 and sql.prepared.statement.args.2.
    int pos = 1;
    for (var value : values)
    {
      attributes.add(attribute("sql.prepared.statement.args."+pos, value));
      pos++;
    }
    return attributes;
  }

  @Override
  public SpanResult result(Integer updateCount)
  {
    // The update count becomes the span's only result attribute, attached to an ok outcome.
    return ok(attribute("jdbc.update.count", updateCount));
  }

  /**
   * Reads connection URL and driver from the service's connection configuration, plus its current
   * transaction, product name, product version and version.
   */
  public static List<Attribute> databaseAttributes(DatabasePersistencyService database)
  {
    DatabaseConnectionConfiguration config = database.getDatabaseConnectionConfiguration();
    IPersistentTransaction transaction = database.currentTransaction();
    return List.of(
            attribute("jdbc.connection.url", config.getConnectionUrl()),
            attribute("jdbc.connection.driver", config.getDriverName()),
            attribute("ivy.sys.db.transaction.id", transaction),
            attribute("ivy.sys.db.product.name", database.getDatabaseProductName()),
            attribute("ivy.sys.db.product.version", database.getDatabaseProductVersion()),
            attribute("ivy.sys.db.version", database.getVersion())
            );
  }

}
