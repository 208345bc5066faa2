/*
 * Records in IWA_SystemProperty, for each content conversion property name, the highest version
 * among the registered converters. getLatestContentConversionVersions builds the name-to-version
 * map. execute takes the database connection from the job context and inserts one row per map
 * entry.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.contentconversion.DatabaseContentConversion;
import ch.veltavan.job.AbstractJobAction;
import ch.veltavan.job.JobContext;
import ch.veltavan.job.JobException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * This job writes latest content conversion version to the system database.
 */
public class JobSetLatestContentConversion extends AbstractJobAction
{
  private static final String SYSTEM_PROPERTY_TABLE = "IWA_SystemProperty";

  public JobSetLatestContentConversion()
  {
    super("Set latest content conversion");
  }

  @Override
  @SneakyThrows
  public void execute(JobContext context) throws JobException
  {
    // The context must carry an IDatabaseConnection under this property key, or the cast fails.
    var databaseConnection = (IDatabaseConnection) context.getProperty("ch.veltavan.ivy.persistence.db.connection");
    // Each row gets the property name, the version as text and 0 as its third column.
    String sql = "INSERT INTO " + SYSTEM_PROPERTY_TABLE + " VALUES (?, ?, 0)";
    
    var properties = getLatestContentConversionVersions();
    for (var property : properties.entrySet())
    {
      // Each entry gets a new statement, closed after its insert. The first failure ends the loop
      // as a JobException.
      try (PreparedStatement preparedStatement = databaseConnection.getConnection().prepareStatement(sql))
      {
        preparedStatement.setString(1, property.getKey());
        preparedStatement.setString(2, String.valueOf(property.getValue()));
        preparedStatement.executeUpdate();
      }
      catch (PersistencyException | SQLException ex)
      {
        throw new JobException(ex);
      }
    }
  }

  /**
   * Creates a map of the latest content conversion version per conversion.
   * @return the map
   */
  public static Map<String, Integer> getLatestContentConversionVersions()
  {
    var conversionTasks = DatabaseContentConversion.getConverters();

    Map<String, Integer> updates = new HashMap<>();
    for (var task : conversionTasks)
    {
      // Converters that share a property name collapse into one entry: versions 3 then 5 give 5,
      // and 5 then 3 also give 5.
      updates.compute(task.getSystemPropertyName(), (key, currentValue) -> getLatestVersion(currentValue, task.getVersion()));
    }
    return updates;
  }

  private static Integer getLatestVersion(Integer currentValue, Integer newValue)
  {
    // The first converter seen for a name sets the value without comparison.
    if (currentValue == null)
    {
      return newValue;
    }
    return Math.max(currentValue, newValue);
  }
}
