package ch.veltavan.ivy.server.configuration;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.db.jdbc.SystemDatabaseConfig;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.server.configuration.model.Cluster;
import ch.veltavan.ivy.server.configuration.model.ObjectFactory;
import ch.veltavan.ivy.server.configuration.model.Property;
import ch.veltavan.ivy.server.configuration.model.ServerConfiguration;
import ch.veltavan.ivy.server.configuration.model.SystemDatabase;
import ch.veltavan.licence.SignedLicence;
import ch.veltavan.log.Logger;
import ch.veltavan.util.crypto.CryptoUtil;
import ch.veltavan.xml.SimpleJaxbMarshaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.BooleanUtils;

/**
 * Holds the server configuration settings, mainly the database configuration
 */
public class Configuration
{
  /**
   * The name of the package with all the generated JAXB classes
   */
  public static final String GENERATED_CLASSES_PACKAGE = "ch.veltavan.ivy.server.configuration.model";

  private static final Logger LOGGER = Logger.getPackageLogger(Configuration.class);

  /**
   * The server configuration file
   */
  private static File fConfigurationFile;
  
  private final ObjectFactory fObjectFactory = new ObjectFactory();
  /**
   * The marshaller which reads and writes the file
   */
  private final SimpleJaxbMarshaller<ServerConfiguration> fMarshaller;
  /**
   * The Java XML representation of the xml configuration file
   */
  private ServerConfiguration fServerConfig;

  /**
   * The server configuration file
   */
  private File fConfigFile;

  /**
   * Starts from an in-memory HSQL system database so that a configuration created without a file
   * still has a usable driver and URL. loadConfigFromFile replaces this whole default.
   */
  private Configuration(File configFile)
  {
    fConfigFile = configFile;

    fMarshaller = new SimpleJaxbMarshaller<>(GENERATED_CLASSES_PACKAGE, getClass().getClassLoader());
    fServerConfig = fObjectFactory.createServerConfiguration();

    fServerConfig.setSystemDatabase(fObjectFactory.createSystemDatabase());
    fServerConfig.getSystemDatabase().setDriverName(JdbcDriver.HSQL_DB_MEMORY.getDriverName());
    fServerConfig.getSystemDatabase().setConnectionUrl("jdbc:hsqldb:mem:AxonIvySystemDatabase");
  }


  /**
   * Replaces the in-memory defaults entirely with the file content, so nothing from the
   * constructor survives a load.
   */
  private void loadConfigFromFile() throws Exception
  {
    FileInputStream in = new FileInputStream(fConfigFile);
    try
    {
      fServerConfig = fMarshaller.load(in);
    }
    finally
    {
      IOUtils.closeQuietly(in);
    }
  }
  
  /**
   * Returns null when the file has no system database element or when the driver or URL is
   * missing. The stored password is decrypted here, and a missing autoConvert flag counts as
   * false.
   */
  public DatabaseConnectionConfiguration getSystemDatabaseConnectionConfiguration()
  {
    if (fServerConfig.getSystemDatabase() != null)
    {
      String driver = fServerConfig.getSystemDatabase().getDriverName();
      String url = fServerConfig.getSystemDatabase().getConnectionUrl();
      String username = fServerConfig.getSystemDatabase().getUsername();
      String encryptedPassword = fServerConfig.getSystemDatabase().getPassword();
      String clearTextPassword = CryptoUtil.decrypt(encryptedPassword);
      boolean autoConvert = BooleanUtils.toBooleanDefaultIfNull(fServerConfig.getSystemDatabase().isAutoConvert(), false);
      if (driver != null && url != null)
      {
        SystemDatabaseConfig config = new SystemDatabaseConfig(url, driver, username, clearTextPassword, autoConvert);
        for (Property property : fServerConfig.getSystemDatabase().getProperties())
        {
          config.setProperty(property.getName(), property.getValue());
        }
        return config;
      }
    }
    return null;
  }

  /**
   * Replaces the whole system database element, so any autoConvert flag and extra properties
   * stored before are dropped. The password is stored encrypted.
   */
  public void setSystemDatabaseConnectionConfiguration(String driverName, String connectionUrl, String username, String password)
  {
    assert driverName != null : "Parameter driverName must not be null";
    assert connectionUrl != null : "Parameter connectionUrl must not be null";
    SystemDatabase dbConfig = fObjectFactory.createSystemDatabase();
    dbConfig.setDriverName(driverName);
    dbConfig.setConnectionUrl(connectionUrl);
    dbConfig.setUsername(username);
    dbConfig.setPassword(CryptoUtil.encryptSilently(password));
    fServerConfig.setSystemDatabase(dbConfig);
  }

  /**
   * Replaces the whole system database element with a copy of the given configuration, including
   * autoConvert and every property. Property keys are stored by their toString form.
   */
  public void setSystemDatabaseConnectionConfiguration(DatabaseConnectionConfiguration systemDatabaseConnectionConfiguration)
  {
    assert systemDatabaseConnectionConfiguration != null : "Parameter systemDatabaseConnectionConfiguration must not be null";

    SystemDatabase dbConfig = fObjectFactory.createSystemDatabase();
    dbConfig.setDriverName(systemDatabaseConnectionConfiguration.getDriverName());
    dbConfig.setConnectionUrl(systemDatabaseConnectionConfiguration.getConnectionUrl());
    dbConfig.setUsername(systemDatabaseConnectionConfiguration.getUserName());
    String clearTextPwd = systemDatabaseConnectionConfiguration.getPassword();
    dbConfig.setPassword(CryptoUtil.encryptSilently(clearTextPwd));
    dbConfig.setAutoConvert(isAutoConvert(systemDatabaseConnectionConfiguration));
    if (systemDatabaseConnectionConfiguration.getProperties() != null)
    {
      for (Object name : systemDatabaseConnectionConfiguration.getProperties().keySet())
      {
        Property property = fObjectFactory.createProperty();
        property.setName(name.toString());
        property.setValue(systemDatabaseConnectionConfiguration.getProperty(name.toString()));
        dbConfig.getProperties().add(property);
      }
    }
    fServerConfig.setSystemDatabase(dbConfig);
  }
  
  private boolean isAutoConvert(DatabaseConnectionConfiguration connectionConfig)
  {
    return SystemDatabaseConfig.isAutoConvert(connectionConfig);
  }
  

  /**
   * Saves the configuration back to the config file
   * @throws JAXBException
   */
  public void saveConfiguration() throws JAXBException
  {
    // Creates the parent directory so that the first save on a fresh installation does not fail
    // with FileNotFoundException.
    fConfigFile.getParentFile().mkdirs();

    FileOutputStream out = null;
    try
    {
      out = new FileOutputStream(fConfigFile);
      fMarshaller.save(fServerConfig, out);
    }
    catch (FileNotFoundException ex)
    {
      LOGGER.error("Configuration file not found", ex);
      // Wrapped so that callers only have to handle JAXBException.
      throw new JAXBException("Configuration file not found", ex);
    }
    finally
    {
      // Also covers the case where the stream was never opened and out is still null.
      IOUtils.closeQuietly(out);
    }
  }

  /**
   * Loads the configuration file
   * @return the configuration object if there is a configuration file
   * @throws Exception if there is no configuration file or the file cannot be read
   */
  public static Configuration loadConfiguration() throws Exception
  {
    // Resolves the path again on every call, because the file location is kept in a static field
    // shared by all static methods.
    setConfigurationFile();
    if (!fConfigurationFile.exists())
    {
      throw new Exception(
              new StringBuilder("Missing configuration file ")
              .append(fConfigurationFile.getAbsolutePath())
              .append(". Please start the ").
              append(Advisor.getAdvisor().getApplicationName())
              .append(" Configuration to create the file.")
              .toString());
    }
    // Existence and readability are checked before parsing so that each case gets its own message.
    // Any parse error below is reported as a wrong format, with the cause attached.
    if (!fConfigurationFile.canRead())
    {
      throw new Exception(
              new StringBuilder("Cannot read configuration file ")
              .append(fConfigurationFile.getAbsolutePath())
              .toString());
    }
    
    Configuration configuration = new Configuration(fConfigurationFile);
    try
    {
      configuration.loadConfigFromFile();
      return configuration;
    }
    catch (Exception ex)
    {
      throw new Exception(
              new StringBuilder("Configuration file ")
              .append(fConfigurationFile.getAbsolutePath())
              .append(" has a wrong format.")
              .toString(), ex);
    }
  }

  /**
   * Loads an existing configuration file or creates a new one
   * @return the configuration object from the config file. Or a newly created one if there is no config file
   * @throws Exception if there is a config file but it cannot be read
   */
  public static Configuration loadOrCreateConfiguration() throws Exception
  {
    setConfigurationFile();
    if (fConfigurationFile != null && fConfigurationFile.exists())
    {
      // loadConfiguration resolves the file again and repeats the existence check.
      return loadConfiguration();
    }
    else
    {
      // The new configuration holds only the in-memory defaults and is not written until
      // saveConfiguration is called.
      return createNewConfiguration();
    }
  }

  /**
   * Creates a new configuration object.
   * This can be used if the DB should be created from scratch or another database should be used.
   */
  public static Configuration createNewConfiguration()
  {
    setConfigurationFile();
    return new Configuration(fConfigurationFile);
  }
  
  /**
   * Tests if a configuration file is available
   * @return true if there is a configuration file, false if there is no
   */
  public static boolean exists()
  {
    setConfigurationFile();
    if (fConfigurationFile != null && fConfigurationFile.exists())
    {
      return true;
    }
    return false;
  }

  private static void setConfigurationFile()
  {
    IFileAccess fileAccess = DiCore.getGlobalInjector().getInstance(IFileAccess.class);
    fConfigurationFile = fileAccess.getConfigurationFile("serverconfig.xml");
  }

  /**
   * Gets the cluster node identifier of the local node. The identifier is used to generate unique engine IDs in the cluster.
   * The system uses the value from the current licence and only if not present it uses the value from the config file.
   * 
   * @return the server node identifier in the cluster or -1 if not set.
   */
  public int getLocalClusterNodeIdentifier()
  {
    // The licence value wins over the config file. A negative value from either source means "not
    // set".
    int localIdentifier = getLocalNodeIdentifierFromLicence();
    if (localIdentifier >= 0)
    {
      return localIdentifier;
    }
    return getLocalNodeIdentifierFromConfigFile();
  }

  private int getLocalNodeIdentifierFromLicence()
  {
    if (SignedLicence.isInstalled() &&
        SignedLicence.isParamDefined("server.cluster.local.node.id"))
    {
      return SignedLicence.getIntParam("server.cluster.local.node.id");
    }
    return -1;
  }

  private int getLocalNodeIdentifierFromConfigFile()
  {
    return fServerConfig.getCluster() != null ? 
            fServerConfig.getCluster().getLocalIdentifier() : -1;
  }

  /**
   * Sets the identifier of the local node which is used to generate nodes IDs in a cluster.
   * 
   * @param localClusterNodeIdentifier the identifier to set or -1 if the identifier should be removed
   */
  public void setLocalClusterNodeIdentifier(int localClusterNodeIdentifier)
  {
    // Any negative value removes the Cluster element, so reading the identifier from the file
    // gives -1 again.
    if (localClusterNodeIdentifier < 0)
    {
      fServerConfig.setCluster(null);
    }
    else
    {
      Cluster cluster = fServerConfig.getCluster();
      if (cluster == null)
      {
        cluster = fObjectFactory.createCluster();
        fServerConfig.setCluster(cluster);
      }
      cluster.setLocalIdentifier(localClusterNodeIdentifier);
    }
  }

}
