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

/**
 * <p>
 * PostgreSQL implementation of the database persistency service.
 * </p>
 */
@Singleton
@StartAfter(IJobManager.class)
public class DatabasePersistencyServicePostgreSql extends DatabasePersistencyService
{
  /**
   * Constructor used for injection.
   *
   * @param connectionPool streams a connection pool interface implementation.
   * @param cacheDistributor streams a cache distributor interface implementation.
   * @param jobManager streams the job manager.
   * @param needDecoupledTransactionConnection true if the framework needs and uses the decoupled transaction connection
   * else false.
   */
  @Inject
  public DatabasePersistencyServicePostgreSql(IConnectionPool connectionPool, ICacheDistributor cacheDistributor,
      IJobManager jobManager, @Named("ch.veltavan.ivy.persistence.db.NeedDecoupledTransactionConnection") boolean needDecoupledTransactionConnection)
  {
    // Injected instances are always runtime persistency services; the job manager is passed on as
    // given.
    this(connectionPool, cacheDistributor, jobManager, true, needDecoupledTransactionConnection);
  }

  /**
   * Constructs an {@link DatabasePersistencyService} instance without job manager which is not a runtime persistency
   * service.
   *
   * @param connectionPool streams the needed connection pool to communicate with the database.
   * @param cacheDistributor streams an interface implementation to handle changes to cached data.
   */
  public DatabasePersistencyServicePostgreSql(IConnectionPool connectionPool, ICacheDistributor cacheDistributor)
  {
    // No job manager, not a runtime service and no decoupled transaction connection, whatever the
    // configuration.
    this(connectionPool, cacheDistributor, null, false, false);
  }

  private DatabasePersistencyServicePostgreSql(IConnectionPool connectionPool, ICacheDistributor cacheDistributor,
      IJobManager jobManager, boolean isRuntimePersistencyService, boolean needDecoupledTransactionConnection)
  {
    super(connectionPool, cacheDistributor, jobManager, isRuntimePersistencyService, needDecoupledTransactionConnection);
    // Both public constructors end here, so init runs once per instance, after the base class is
    // set up.
    init(null);
  }

  @Override
  public DatabaseProduct getDatabaseProduct()
  {
    return WellKnownDatabaseProduct.POSTGRE_SQL;
  }

  @Override
  protected int bindParameter(PreparedStatement stmt, int pos, Object value) throws SQLException
  {
    // Only String values are converted; all other values, including null, go to the base binding
    // unchanged.
    if (value instanceof String)
    {
      // strings bound to numeric or date parameters are converted to the parameter's type
      int type = stmt.getParameterMetaData().getParameterType(pos);
      // Types other than number and date types leave the string as is.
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

  /**
   * Creates the date type by the given SQL Type using the String given in the 'value' parameter.
   *
   * @param type {@link java.sql.Types} of the database.
   * @param value The String out of which a SQL Date, Time or Timestamp will be built.
   * @return The SQL Date, Time or Timestamp created using the given String.
   */
  private Date convertToDateType(int type, String value)
  {
    // Date.valueOf expects yyyy-[m]m-[d]d, Time.valueOf hh:mm:ss and Timestamp.valueOf yyyy-mm-dd
    // hh:mm:ss[.f...]; other formats throw IllegalArgumentException.
    if (type == Types.DATE)
    {
      return java.sql.Date.valueOf(value);
    }
    else if (type == Types.TIME)
    {
      return Time.valueOf(value);
    }
    // Only DATE and TIME are special-cased; TIMESTAMP and anything else parse as Timestamp.
    return Timestamp.valueOf(value);
  }

  /**
   * Creates the numeric type by the given SQL Type using the String given in the 'value' parameter.
   *
   * @param type {@link java.sql.Types} of the database.
   * @param value The String out of which a SQL number type will be built
   * @return The SQL number type created using the given String.
   */
  private Number convertToNumberType(int type, String value)
  {
    Number number;
    // Parse failures throw NumberFormatException out of bindParameter. TINYINT and SMALLINT parse
    // as Integer, so "300" parses for TINYINT without a range check here.
    switch (type)
    {
      case Types.INTEGER:
      case Types.TINYINT:
      case Types.SMALLINT:
        number = Integer.valueOf(value);
        break;
      case Types.BIGINT:
        number = Long.valueOf(value);
        break;
      case Types.NUMERIC:
      case Types.DECIMAL:
        // Keeps the scale of the text: "12.50" gives 12.50, not 12.5.
        number = new BigDecimal(value);
        break;
      case Types.FLOAT:
        number = Float.valueOf(value);
        break;
      case Types.DOUBLE:
        number = Double.valueOf(value);
        break;
      default:
        // REAL reaches this branch, since isNumberType accepts it but no case handles it; "1.5"
        // becomes BigDecimal 1.5.
        number = new BigDecimal(value); // in doubt we take this
    }
    return number;
  }

  /**
   * Check if the Object is a date type.
   *
   * @param type {@link java.sql.Types} of the database.
   * @return true if the Object type is a date type.
   */
  private boolean isDateType(int type)
  {
    if (type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP)
    {
      return true;
    }
    return false;
  }

  /**
   * Check if the Object is a number type.
   *
   * @param type {@link java.sql.Types} of the database.
   * @return true if the Object type is a number type
   */
  private boolean isNumberType(int type)
  {
    // Must stay in step with the switch in convertToNumberType; a type added here without a case
    // falls to BigDecimal.
    if (type == Types.INTEGER
       || type == Types.NUMERIC
       || type == Types.DECIMAL
       || type == Types.BIGINT
       || type == Types.DOUBLE
       || type == Types.REAL
       || type == Types.FLOAT
       || type == Types.TINYINT
       || type == Types.SMALLINT)
    {
      return true;
    }
    return false;
  }

  @Override
  public BooleanExpression adaptFilter(BooleanExpression filter, List<PersistencyAtomToSql.Alias> aliases)
  {
    // Aliases are not used for PostgreSQL filter adaptation.
    return filter.acceptVisitor(new PostgreSqlFilterAdapterVisitor());
  }

  @Override
  protected ConnectionState getFailedConnectionState(String errorMessageFromSqlException)
  {
    // Matches are case-insensitive substrings of the driver message, and Strings.CI.contains
    // returns false for null, so a null message gives null. The first matching check wins.
    if (Strings.CI.contains(errorMessageFromSqlException, "The connection attempt failed"))
    {
      return ConnectionState.CONNECTION_FAILED_WRONG_HOST;
    }
    if (Strings.CI.contains(errorMessageFromSqlException, "The server requested password-based authentication, but no password was provided"))
    {
      return ConnectionState.CONNECTION_FAILED_WRONG_PASSWORD;
    }
    if (Strings.CI.contains(errorMessageFromSqlException, "password authentication failed for user"))
    {
      return ConnectionState.CONNECTION_FAILED_WRONG_LOGIN;
    }
    // Null means no specific failure state was recognised from the message.
    return null;
  }

}
