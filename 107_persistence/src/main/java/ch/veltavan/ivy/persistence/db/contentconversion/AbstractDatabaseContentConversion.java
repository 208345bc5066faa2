/*
 * Runs a one-time, versioned data conversion for one table inside one transaction.
 * convertIfRequired reads a version number from a system property named by the prefix plus the
 * class name, creating it at -1 when absent and locking it. If that number is below latestVersion,
 * the subclass's doConversion runs and the property is then set to latestVersion. Any exception is
 * wrapped in a PersistencyException that names table IWA_ plus the class name. Helpers let
 * subclasses run SQL, quote identifiers, decode stored encoded strings and walk a query's rows
 * with progress output.
 */
package ch.veltavan.ivy.persistence.db.contentconversion;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTransaction;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;
import ch.veltavan.ivy.persistence.db.data.SystemPropertyData;
import ch.veltavan.util.IvyRuntimeException;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class contains convenience methods for implementing content conversion.
 * 
 */
public abstract class AbstractDatabaseContentConversion implements IContentConversion
{
  private static final Logger LOGGER = Logger.getLogger(AbstractDatabaseContentConversion.class);
  
  /**
   * This is the step count after writing a dot in the console when doing a long running conversion. 
   */
  private static final int PLACE_DOT_AFTER = 100;

  /**
   * Marker char 0xff at the start of a stored value; decode checks for the same first char to
   * choose newDecode over oldDecode.
   */
  static final String OLD_ENCODING_VERSION = "\u00ff";
  /**
   * The class name is appended to form the system property that holds that table's content
   * version.
   */
  protected static final String SYSTEM_PROPERTY_PREFIX = "Internal.TableContentVersion.";

  protected final DatabasePersistencyService persistencyService;
  private final String className;
  private final int latestVersion;

  /**
   * Holds the stored version read by the last convertIfRequired, from before conversion; only the
   * start log message uses it.
   */
  private int currentVersion;
  
  public AbstractDatabaseContentConversion(DatabasePersistencyService databasePersistencyService,
          String className, int latestVersion)
  {
    this.persistencyService = databasePersistencyService;
    this.className = className;
    this.latestVersion = latestVersion;
  }

  @Override
  public void convertIfRequired()
  {
    // The version read, the conversion and the version write all use this one transaction.
    persistencyService.transaction().execute(this::convertIfRequired);
  }

  private void convertIfRequired(IPersistentTransaction transaction)
  {
    try
    {
      // The read locks the version property before the comparison and the later write.
      currentVersion = getContentVersion(transaction);

      // Example: a newly created property holds -1, so with latestVersion 1 the conversion runs; a
      // stored 1 or higher returns without work.
      boolean isLatestContentVersion = (currentVersion >= latestVersion);
      if (isLatestContentVersion)
      {
        return;
      }

      // The cast requires the service's transaction to be a DatabaseTransaction; doConversion gets
      // its database connection.
      doConversion(transaction, ((DatabaseTransaction)transaction).getDbConnection());
      // Reached only when doConversion returned normally, so a thrown conversion never stores the
      // new version.
      setContentVersionToLatest(transaction);
    }
    catch (Exception ex)
    {
      // Also wraps a NumberFormatException from a non-numeric stored version.
      throw new PersistencyException("Could not convert content of table IWA_" + className, ex);
    }
  }
  
  /**
   * Called at most once per convertIfRequired, and only when the stored version is below
   * latestVersion.
   */
  protected abstract void doConversion(IPersistentTransaction transaction, IDatabaseConnection connection) throws Exception;

  private int getContentVersion(IPersistentTransaction transaction)
  {
    String version = getAndLockSystemProperty(transaction);
    return Integer.parseInt(version);
  }

  private String getAndLockSystemProperty(IPersistentTransaction transaction)
  {
    IClassPersistencyService<SystemPropertyData> systemPropertyService = getSystemPropertyPersistencyService();
    IPersistentObjectHandle<SystemPropertyData> handle = readSystemProperty(transaction, systemPropertyService);
    // No property means no conversion has run yet; -1 is below any non-negative latestVersion.
    if (handle == null)
    {
      SystemPropertyData property = new SystemPropertyData(SYSTEM_PROPERTY_PREFIX + className, // NOSONAR
              Integer.toString(-1));
      handle = systemPropertyService.create(transaction, property);
    }
    return handle.getAndLockObject(transaction).getPropertyValue();
  }

  private void setContentVersionToLatest(IPersistentTransaction transaction)
  {
    IClassPersistencyService<SystemPropertyData> systemPropertyService = getSystemPropertyPersistencyService();
    IPersistentObjectHandle<SystemPropertyData> handle = readSystemProperty(transaction, systemPropertyService);
    // The property exists here because getAndLockSystemProperty created it earlier in the same
    // transaction.
    SystemPropertyData data = handle.getObject(transaction);
    // setPropertyValue returns the object to write, so its result is reassigned.
    data = data.setPropertyValue(Integer.toString(latestVersion));
    systemPropertyService.write(transaction, data);
  }

  private IPersistentObjectHandle<SystemPropertyData> readSystemProperty(
          IPersistentTransaction transaction, IClassPersistencyService<SystemPropertyData> systemPropertyService)
  {
    return systemPropertyService.read(transaction, SYSTEM_PROPERTY_PREFIX + className);
  }
  
  private IClassPersistencyService<SystemPropertyData> getSystemPropertyPersistencyService()
  {
    return persistencyService.getClassPersistencyService(SystemPropertyData.class);
  }

  /**
   * The statement is closed even when the update throws; the update count is discarded.
   */
  protected void executeSql(IDatabaseConnection dbConnection, String sql) throws SQLException
  {
    try (Statement statement = dbConnection.getConnection().createStatement())
    {
      statement.executeUpdate(sql);
    }
  }

  /**
   * The Random is seeded with the service id, so each call replays the same key stream; input
   * starting with char 0xff takes the Base64 path, any other, empty included, the legacy path.
   */
  protected final String decode(IPersistentTransaction transaction, String string)
  {
    if (string == null)
    {
      return null;
    }
    long seed = persistencyService.getId();
    Random rand = new Random(seed);

    if (string.length() > 0 && string.charAt(0) == 0xff)
    {
      return newDecode(string, rand);
    }
    else
    {
      return oldDecode(string, rand);
    }
  }

  private static String newDecode(String string, Random rand)
  {
    // Drops the marker char and Base64-decodes the rest; malformed Base64 throws
    // IllegalArgumentException.
    byte[] crypt = Base64.getDecoder().decode(StringUtils.substring(string, 1));
    byte[] clean = new byte[crypt.length];

    int i;
    byte key = 0;

    for (i = 0; i < crypt.length; i++)
    {
      // Each byte is XORed with the low 8 bits of the previous encoded byte plus the next random
      // int; the first step uses key 0.
      clean[i] = (byte)(((crypt[i] & 0xff) ^ (0xff & (key + rand.nextInt()))));
      key = (byte)((crypt[i] & 0xff));
    }

    String result = "Unsupported Encoding";
    try
    {
      result = new String(clean, "UTF-8");
    }
    catch (UnsupportedEncodingException ex)
    {
      throw new IvyRuntimeException(ex);
    }

    // Cuts the text at the first NUL char, dropping any trailing padding.
    int index = result.indexOf(0);
    if (index >= 0)
    {
      result = result.substring(0, index);
    }
    return result;
  }

  /** Decodes values stored in the legacy encoding format */
  private static String oldDecode(String string, Random rand)
  {
    StringBuilder clean = new StringBuilder();
    int key = 0;
    for (int pos = 0; pos < string.length(); pos++)
    {
      // Same chaining as newDecode, but on 7-bit chars taken straight from the string, without
      // Base64.
      key = (0x7f & (string.charAt(pos))) ^ (0x7f & (key + rand.nextInt()));
      clean.append((char)key);
      key = (0x7f & (string.charAt(pos)));
    }

    int index = clean.toString().indexOf(0);
    if (index >= 0)
    {
      return clean.toString().substring(0, index);
    }
    else
    {
      return clean.toString();
    }
  }

  protected String quote(String identifier)
  {
    StringBuilder builder = new StringBuilder();
    persistencyService.getSqlQuoter().quoteIdentifier(identifier, builder);
    return builder.toString();
  }

  @FunctionalInterface
  public interface Converter {
    void convert(Connection connection, ResultSet resultSet) throws Exception;
  }

  /**
   * The counter starts at 1: the start message goes out before row 1, a dot prints on every 100th
   * row, and the final count is counter minus one. Example: 250 rows print dots at rows 100 and
   * 200 and log 250 converted. Any converter exception stops the loop and propagates.
   */
  public void convertWithLog(IDatabaseConnection connection, String sql, Converter converter, String conversionDesc) throws Exception
  {
    int conversionCounter = 1;
    Connection con = connection.getConnection();
    try(PreparedStatement preparedStatement = con.prepareStatement(sql);
        ResultSet rs = preparedStatement.executeQuery())
    {
      while (rs.next())
      {
        writeLogConversionStarting(conversionDesc, conversionCounter);

        if (conversionCounter % PLACE_DOT_AFTER == 0)
        {
          System.out.print(".");
        }
        converter.convert(con, rs);
        ++conversionCounter;
      }

      writeLogConversionDone(conversionDesc, conversionCounter);
    }
  }

  private void writeLogConversionStarting(String conversionDesc, int conversionCounter)
  {
    // Only before the first row, so an empty result set writes nothing.
    if (conversionCounter == 1)
    {
        LOGGER.info("Converting " + conversionDesc + " in System Database on table 'IWA_" + className + "'"
                + " from version '" + currentVersion + "' to '" + latestVersion + "'. This may take some time.");
      System.out.print("Converting " + conversionDesc + " ...");
    }
  }

  private void writeLogConversionDone(String conversionDesc, int conversionCounter)
  {
    // A counter above 1 means at least one row ran, matching the start message's condition.
    if (conversionCounter > 1)
    {
      System.out.print(" done");
      System.out.println();
      LOGGER.info("Successfully converted " + (conversionCounter - 1) + " " + conversionDesc);
    }
  }
}
