/*
 * Adapts the generic database persistency service to PostgreSQL. It reports the product, rewrites
 * filters through a PostgreSQL visitor, maps driver error texts to connection states, and converts
 * string parameters to numbers or dates before binding. Binding asks the prepared statement's
 * parameter metadata for the SQL type at each position, so a string reaches the driver as the Java
 * type that parameter expects. Two public constructors feed one private constructor, which passes
 * the flags to the base class and then calls init.
 */
package ch.veltavan.ivy.persistence.db.postgresql;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.cache.distribution.ICacheDistributor;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.connection.ConnectionState;
import ch.veltavan.ivy.persistence.internal.db.IConnectionPool;
import ch.veltavan.ivy.persistence.internal.db.PersistencyAtomToSql;
import ch.veltavan.logicalexpression.BooleanExpression;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.Strings;

@Singleton
@StartAfter(value = {IJobManager.class})
public class DatabasePersistencyServicePostgreSql extends DatabasePersistencyService
{
  // Container entry point: marks this as the runtime persistency service and passes the named
  // decoupled-connection flag through unchanged.
  @Inject
  public DatabasePersistencyServicePostgreSql(IConnectionPool aConnectionPool,
          ICacheDistributor cacheDistributor,
          IJobManager jobManager,
          @Named("ch.veltavan.ivy.persistence.db.NeedDecoupledTransactionConnection")
          boolean needDecoupledTransactionConnection)
  {
    this(aConnectionPool, cacheDistributor, jobManager, true, needDecoupledTransactionConnection);
  }

  // For use without injection: no job manager, not the runtime service, and no decoupled
  // transaction connection.
  public DatabasePersistencyServicePostgreSql(IConnectionPool connectionPool, ICacheDistributor cacheDistributor)
  {
    this(connectionPool, cacheDistributor, null, false, false);
  }

  private DatabasePersistencyServicePostgreSql(IConnectionPool connectionPool,
          ICacheDistributor cacheDistributor,
          IJobManager jobManager,
          boolean isRuntimePersistencyService,
          boolean needDecoupledTransactionConnection)
  {
    super(connectionPool, cacheDistributor, jobManager, isRuntimePersistencyService, needDecoupledTransactionConnection);
    // Runs only after the base constructor has stored the pool, distributor, job manager and
    // flags.
    init(null);
  }

  @Override
  public DatabaseProduct getDatabaseProduct()
  {
    return WellKnownDatabaseProduct.POSTGRE_SQL;
  }

  // Only String values are converted. Other values, and strings at parameters that are neither
  // numeric nor date types, reach the base class unchanged. For example "42" at an INTEGER
  // parameter becomes Integer 42, and "10:15:30" at a TIME parameter becomes a java.sql.Time.
  @Override
  protected int bindParameter(PreparedStatement stmt, int pos, Object value) throws SQLException
  {
    if (value instanceof String)
    {
      // The metadata lookup runs once for each string parameter, and a driver failure here
      // propagates as the SQLException of the bind.
      int type = stmt.getParameterMetaData().getParameterType(pos);
      if (isNumberType(type))
      {
        value = convertToNumberType(type, (String) value);
      }
      else if (isDateType(type))
      {
        value = convertToDateType(type, (String) value);
      }
    }
    return super.bindParameter(stmt, pos, value);
  }

  // Called only for DATE, TIME or TIMESTAMP, so the final return covers TIMESTAMP. The valueOf
  // methods accept only the JDBC escape formats and throw IllegalArgumentException for any other
  // text.
  private Date convertToDateType(int type, String value)
  {
    if (type == Types.DATE)
    {
      return java.sql.Date.valueOf(value);
    }
    else if (type == Types.TIME)
    {
      return Time.valueOf(value);
    }
    return Timestamp.valueOf(value);
  }

  // Parse failures throw NumberFormatException. REAL passes isNumberType but has no case here, so
  // "1.5" at a REAL parameter falls to the default and becomes BigDecimal 1.5. SMALLINT and
  // TINYINT are parsed as Integer, not as narrower types.
  private Number convertToNumberType(int type, String value)
  {
    Number number;
    switch (type)
    {
      case Types.DOUBLE:
        number = Double.valueOf(value);
        break;

      case Types.FLOAT:
        number = Float.valueOf(value);
        break;

      case Types.BIGINT:
        number = Long.valueOf(value);
        break;


      case Types.DECIMAL:
      case Types.NUMERIC:
        number = new BigDecimal(value);
        break;

      case Types.SMALLINT:
      case Types.TINYINT:
      case Types.INTEGER:
        number = Integer.valueOf(value);
        break;

      default:
        number = new BigDecimal(value);
        break;
    }
    return number;
  }

  private boolean isDateType(int type)
  {
    if (type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP)
    {
      return true;
    }
    return false;
  }

  private boolean isNumberType(int type)
  {
    if (type == Types.INTEGER ||
        type == Types.DECIMAL ||
        type == Types.NUMERIC ||
        type == Types.BIGINT ||
        type == Types.DOUBLE ||
        type == Types.REAL ||
        type == Types.FLOAT ||
        type == Types.TINYINT ||
        type == Types.SMALLINT)
    {
      return true;
    }
    return false;
  }

  @Override
  public BooleanExpression adaptFilter(BooleanExpression filter, List<PersistencyAtomToSql.Alias> aliases)
  {
    return filter.acceptVisitor(new PostgreSqlFilterAdapterVisitor());
  }

  // Matches the driver message case-insensitively in this order, and the first hit decides.
  // Returns null when no pattern matches, including for a null message, which Strings.CI.contains
  // treats as no match.
  @Override
  protected ConnectionState getFailedConnectionState(String errorMessage)
  {
    if (Strings.CI.contains(errorMessage, "The connection attempt failed"))
    {
      return ConnectionState.CONNECTION_FAILED_WRONG_HOST;
    }
    if (Strings.CI.contains(errorMessage, "The server requested password-based authentication, but no password was provided"))
    {
      return ConnectionState.CONNECTION_FAILED_WRONG_PASSWORD;
    }
    if (Strings.CI.contains(errorMessage, "password authentication failed for user"))
    {
      return ConnectionState.CONNECTION_FAILED_WRONG_LOGIN;
    }
    return null;
  }

}
