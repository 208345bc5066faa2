/*
 * Describes one traced prepared-statement execution as a span named "System Database" whose result
 * is an Integer. attributes() combines connection and database details, read through the
 * statement's persistency service, with one attribute per bound parameter. result() reports the
 * update count as a successful outcome.
 */
package ch.veltavan.ivy.persistence.internal.db.trace;

import static ch.veltavan.ivy.trace.Attribute.attribute;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import java.util.ArrayList;
import java.util.List;

final class SystemDatabaseSpan implements SpanInstance<Integer> {

  private final TracedPreparedStatement stmt;

  SystemDatabaseSpan(TracedPreparedStatement stmt) {
    this.stmt = stmt;
  }

  @Override
  public String name() {
    return "System Database";
  }

  @Override
  public List<Attribute> attributes() {
    // The fixed attributes are copied into a mutable list first, because the List.of result from
    // attrs() cannot take the parameter attributes appended after it.
    var attributes = new ArrayList<>(attrs());
    attributes.addAll(arguments());
    return attributes;
  }

  private List<Attribute> attrs() {
    DatabasePersistencyService database = stmt.getDatabase();
    DatabaseConnectionConfiguration config = database.getDatabaseConnectionConfiguration();
    IPersistentTransaction transaction = database.currentTransaction();
    return List.of(
            attribute("sql.statement", stmt.getPrettySql()),
            attribute("sql.prepared.statement", stmt.getPreparedSql()),
            attribute("jdbc.connection.url", config.getConnectionUrl()),
            attribute("jdbc.connection.driver", config.getDriverName()),
            attribute("ivy.sys.db.transaction.id", transaction),

            attribute("ivy.sys.db.product.name", database.getDatabaseProductName()),
            attribute("ivy.sys.db.product.version", database.getDatabaseProductVersion()),
            attribute("ivy.sys.db.version", database.getVersion()));
  }

  private List<Attribute> arguments() {
    ArrayList<Attribute> attributes = new ArrayList<>();
    var values = stmt.getParameterValues();
    // Positions start at 1 like JDBC parameter indices, so the second bound value becomes
    // sql.prepared.statement.args.2, and a statement with no values yields an empty list.
    int pos = 1;
    for (var value : values) {
      attributes.add(attribute("sql.prepared.statement.args." + pos, value));
      pos++;
    }
    return attributes;
  }

  @Override
  public SpanResult result(Integer updateCount) {
    // Only the update count is recorded here, while a failed execution is reported through the
    // span's error call instead.
    return SpanResult.ok(
            attribute("jdbc.update.count", updateCount)
    );
  }

}
