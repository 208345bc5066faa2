package ch.veltavan.ivy.process.data.persistence;

import ch.veltavan.ivy.process.data.persistence.model.Persistence;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.request.RequestBpmError;

import jakarta.persistence.PersistenceException;
import jakarta.persistence.spi.PersistenceUnitInfo;

import java.util.Map;

import javax.sql.DataSource;

/**
 * <p>
 * The basic {@link Exception} related to persistence units. It carries
 * error-attributes that describe the persistence unit and its data source in
 * addition to the real exception.
 * </p>
 * <br>
 * <b>Error-Attributes</b> can be added with {@link #withAttribute(String, Object)} or
 * with the specific methods like {@link #forDataSourceName(String)}.
 */
@SuppressWarnings("serial")
public class PersistenceUnitException extends PersistenceException
{
  /**
   * Bound to this exception when it is constructed, so every attribute added later goes into the
   * same BPM error with the persistence error code.
   */
  private final RequestBpmError.BpmErrorInfo errorInfo = RequestBpmError.buildFor(this)
          .errorCode(ErrorCode.IVY_ERROR_PERSISTENCE);

  /**
   * Creates a new {@link PersistenceUnitException} with the specified detail
   * message.
   *
   * @param message
   *          detail message
   */
  public PersistenceUnitException(String message)
  {
    super(message);
  }

  /**
   * Creates a new {@link PersistenceUnitException} with the specified detail
   * message and cause.
   *
   * @param message
   *          detail message
   * @param cause
   *          cause of this exception
   */
  public PersistenceUnitException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * Adds the unit name as error-attribute to this exception.
   *
   * @param persistenceUnitName
   *          name of unit
   * @return this exception to create an exception within one line
   */
  public PersistenceUnitException forUnitName(String persistenceUnitName)
  {
    return withAttribute("PersistenceUnit", persistenceUnitName);
  }

  /**
   * Adds the unit configuration as error-attribute to this exception.
   *
   * @param configUnit
   *          configuration of the unit
   * @return this exception to create an exception within one line
   */
  public PersistenceUnitException forUnitConfig(Persistence.PersistenceUnit configUnit)
  {
    // Records both the unit name and its non-JTA data source name; configUnit must not be null.
    return forUnitName(configUnit.getName())
            .forDataSourceName(configUnit.getNonJtaDataSource());
  }

  public PersistenceUnitException forUnit(PersistenceUnitInfo jpaUnit)
  {
    return forUnitName(jpaUnit.getPersistenceUnitName());
  }

  /**
   * Adds the data source name as error-attribute to this exception.
   *
   * @param dataSource
   *          datasource string to be added
   * @return this exception to create an exception within one line
   */
  public PersistenceUnitException forDataSourceName(String dataSource)
  {
    return withAttribute("DataSource", dataSource);
  }

  /**
   * Adds the data source configuration as error-attributes to this exception.
   *
   * @param sqlDataSource
   *          data source
   * @return this exception to create an exception within one line
   */
  public PersistenceUnitException forDataSourceConfig(DataSource sqlDataSource) {
    // The values are read by reflection, so a data source without these getters adds null
    // attributes instead of failing.
    return withAttribute("ExternalSystemUrl", getConfig(sqlDataSource, "url"))
            .withAttribute("ExternalSystemUserName", getConfig(sqlDataSource, "user"));
  }

  /**
   * Calls getConfiguration() on the data source, then the named getter on its result. Returns an
   * empty string when the configuration is null, and null when any step throws, e.g. when a method
   * does not exist or the getter returns null.
   */
  private String getConfig(DataSource sqlDataSource, String method) {
    try {
      Object databaseConfig = sqlDataSource.getClass().getMethod("getConfiguration").invoke(sqlDataSource);
      if (databaseConfig == null) {
        return "";
      }
      return databaseConfig.getClass().getMethod(method).invoke(databaseConfig).toString();
    } catch (Exception ex) {
      return null; // configuration was not available
    }
  }

  /**
   * Overwrites an attribute of the same name and returns this, so the calls can be chained inside
   * a throw statement.
   */
  public PersistenceUnitException withAttribute(String name, Object value)
  {
    errorInfo.put(name, value);
    return this;
  }

  @Override
  public String toString()
  {
    // Appends one key=value line per attribute after the base text; with no attributes, the result
    // equals the base toString.
    StringBuilder builder = new StringBuilder(super.toString());
    Map<String, Object> errorAttributes = errorInfo.getAttributes();
    if (!errorAttributes.isEmpty()) {
      builder.append("\n")
        .append("errorAttributes:").append("\n");
      for (Map.Entry<String, Object> entry : errorAttributes.entrySet()) {
        builder.append(entry.getKey())
          .append("=")
          .append(entry.getValue())
          .append("\n");
      }
    }
    return builder.toString();
  }

}
