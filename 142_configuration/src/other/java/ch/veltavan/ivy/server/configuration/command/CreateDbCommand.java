/*
 * Creates the configured system database from the command line and records the result in the
 * engine configuration. Picocli fills the comma-split positional arguments, and executeCommand
 * passes them as a key/value map to createSystemDatabase. That method first tests the existing
 * database with optional credentials from the map and stops early if a current schema is found.
 * Otherwise it resolves every creation parameter the database creator declares, starts a
 * SystemDatabaseCreator, polls it while printing progress dots, saves the created connection
 * configuration, and only then rethrows any creation error.
 */
package ch.veltavan.ivy.server.configuration.command;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseConnectionConfigurationConverter;
import ch.veltavan.ivy.persistence.cache.distribution.CacheDistributor;
import ch.veltavan.ivy.persistence.db.DatabaseCreationParameter;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.ivy.server.configuration.system.db.SystemDatabaseCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import picocli.CommandLine;

/**
 * sortOptions = false keeps options in declaration order in the help output; the footer shows the
 * bare command as its usage example.
 */
@CommandLine.Command(name = CreateDbCommand.FULL_NAME, 
         description = "Creates a system database, use config-db command to configure",
         footer = CreateDbCommand.SIMPLE_EXAMPLE, 
         sortOptions = false)
public class CreateDbCommand extends AbstractCommand
{  
  public static final String NAME = "create-db";
  public static final String FULL_NAME = "EngineConfigCli " + NAME;
  public static final String SIMPLE_EXAMPLE = FULL_NAME;
  public static final String SIMPLE_CLI = "  " + SIMPLE_EXAMPLE;
  
  /**
   * Map keys read by createSystemDatabase; the creation parameter names come from the database
   * creator instead.
   */
  private static final String USER_key = "user";
  private static final String PASSWORD_KEY = "password";
  private static final String DATABASE_NAME = "databaseName";
  
  /**
   * Zero or more positional arguments, each also split on commas, so no arguments leave the empty
   * array.
   */
  @CommandLine.Parameters(arity = "0..*", split = ",")
  String[] creationParams = new String[0];
  
  @Override
  void executeCommand() throws Exception
  {
    createSystemDatabase(getCreationParams());
  }
  
  public static void createSystemDatabase(Map<String, String> creationParamsMap) throws Exception
  {
    // This object is used only for the existence test, so credentials from the map change which
    // account probes the database.
    var testDbConnectionConfig = getDbConnectionConfig();

    String user = creationParamsMap.get(USER_key);
    // The password is applied only together with a non-empty user and may be null if the map has
    // none.
    if (StringUtils.isNotEmpty(user))
    {
      testDbConnectionConfig.setUserName(user);
      String password = creationParamsMap.get(PASSWORD_KEY);
      testDbConnectionConfig.setPassword(password);
    }
    

    // A false result means the schema already exists at the expected version; other versions throw
    // inside the check.
    if (!checkIfCreationNeeded(testDbConnectionConfig)) 
    {
      return;
    }
    
    // Creation parameters and the creator are built from a second getDbConnectionConfig result,
    // not from the test object that received the map's credentials.
    var dbConnectionConfig = getDbConnectionConfig();
    var dbCreationParameters = getDbCreationParameters(dbConnectionConfig, creationParamsMap);
    var systemDbCreator = SystemDatabaseCreator.createSystemDatabaseCreator(dbConnectionConfig, dbCreationParameters);
    
    System.out.println("Creating system database '" + dbConnectionConfig.getConnectionUrl() + "'.");
    

    // After start, printProgress blocks until isRunning turns false, so the created configuration
    // and error are read only after the run.
    systemDbCreator.start();
    printProgress(systemDbCreator);
    var createdDbConfig = systemDbCreator.getCreatedDatabaseConnectionConfiguration();
    
    var configuration = getConfiguration();
    configuration.setSystemDatabaseConnectionConfiguration(createdDbConfig);
    // The configuration is saved before the error is inspected, so the exception is thrown after
    // the file is written.
    configuration.saveConfiguration();    
    var error = systemDbCreator.getError();
    if (error != null)
    {
      throw new Exception("Could not create system database, because: " + error.getMessage(), error);
    }
    
    System.out.println();
    System.out.println("System database was successfully created.");
  }

  private static boolean checkIfCreationNeeded(DatabaseConnectionConfiguration dbConnectionConfig) throws Exception {
    var dbPersistencyService =
        DatabasePersistencyServiceFactory.createDatabasePersistencyService(dbConnectionConfig,
            new CacheDistributor());
    var testResponse = dbPersistencyService.test();
    // Without a version table the method falls through to true; any version other than 46 throws,
    // whether newer or older.
    if (testResponse.isVersionTableAvailable()) {
      int versionNumber = testResponse.getVersionNumber();
      String message = "The system database (" + dbConnectionConfig.getConnectionUrl() + ") with all tables already exists (Version: " + versionNumber + ").";
      // 46 is the system database version this engine expects
      if (versionNumber == 46) {
        System.out.println(message);
        return false;
      } else {
        if (versionNumber > 46) {
          throw new Exception(message + " But was created with a newer version of the ivy Engine.");
        } else if (versionNumber < 46) {
          throw new Exception(message + " But was created with a older version of the ivy Engine.");        
        }
      }
    }
    return true;
  }
  
  private static void printProgress(SystemDatabaseCreator systemDbCreator)
  {
    // Starting at -1 against 0 makes the first loop pass print, and later passes print only when
    // getProgress has risen since the previous poll.
    int progress = -1;
    int newProgress = 0;
    int printedDots = 0;
    while(systemDbCreator.isRunning())
    {
      if (newProgress > progress)
      {
        System.out.print(".");
        System.out.print(".");
        printedDots++;
        // printedDots counts increments, not characters, so a line break follows every 40
        // increments, which is 80 dots.
        if ((printedDots % 40) == 0)
        {
          System.out.println();
        }
      }
      
      try
      {
        // Polls about every 200 ms; an interrupt just ends the sleep early and polling continues.
        Thread.sleep(200);
      }
      catch (InterruptedException ex) {}
      
      progress = newProgress;
      newProgress = systemDbCreator.getProgress();
    }
  }
  
  private static List<String> getDbCreationParameters(DatabaseConnectionConfiguration dbConnectionConfig, Map<String, String> parameterMap) throws Exception
  {
    var dbCreator = DatabasePersistencyServiceFactory.createDatabaseCreator(dbConnectionConfig);
    var dbCreationParameters = dbCreator.getDatabaseCreationParameters();
    List<String> parameters = new ArrayList<>();
    List<String> missingParameters = new ArrayList<>();
    String msg;
    // The result list follows the creator's parameter order, one value per declared parameter.
    for (var parameter : dbCreationParameters)
    {
      var value = parameterMap.get(parameter.getName());
      // A blank argument counts as absent and falls back to a default.
      if (StringUtils.isBlank(value))
      {
        value = getDefaultValue(parameter, dbConnectionConfig);
        if (value == null)
        {
          missingParameters.add(parameter.getName());
        }
      }
      parameters.add(value);
    }
    // All missing names are collected first so one exception reports them together, with
    // "parameter" or "parameters" chosen by the count.
    if (!missingParameters.isEmpty())
    {
      msg = (missingParameters.size() > 1) ? "Missing creation parameters: " : "Missing creation parameter: ";
      msg += StringUtils.join(missingParameters, " ,");
      throw new CommandLine.MissingParameterException(msg);
    }
    
    return parameters;
  }
  
  private static String getDefaultValue(DatabaseCreationParameter parameter, DatabaseConnectionConfiguration dbConnectionConfig) 
  {
    var parameterName = parameter.getName();
    // Defaults are tried in order: a databaseName parameter, matched case-insensitively, is
    // derived from the connection; then a connection property of the same name; then the sole
    // allowed value.
    if (parameterName.equalsIgnoreCase(DATABASE_NAME))
    {
      return getDatabaseName(dbConnectionConfig);
    }
    
    var dbProperties = dbConnectionConfig.getProperties();
    if (dbProperties.containsKey(parameterName))
    {
      return dbConnectionConfig.getProperty(parameterName);
    }
    
    var values = parameter.getValues();
    // A parameter with exactly one allowed value gets it; with none or several, null is returned
    // and the caller reports it missing.
    if (values != null && values.length == 1)
    {
      return values[0];
    }

    return null;
  }
  
  private static String getDatabaseName(DatabaseConnectionConfiguration dbConnectionConfig)
  {
    return new DatabaseConnectionConfigurationConverter(dbConnectionConfig).toDatabaseName();
  }
  
  /**
   * toMap turns the raw arguments into the map whose user, password and creation parameter keys
   * are read above.
   */
  public Map<String, String> getCreationParams()
  {
    return toMap(creationParams);
  }
}
