/*
 * Command-line tool that changes a server's stored configuration and system database: it parses
 * one command option and at most one verbosity option, then runs the matching action. Verbosity is
 * handled first, because it sets the static verbose flag and may replace System.out before any
 * command prints. Database commands load the saved Configuration, read its system database
 * connection settings and drive creators, converters or the persistency service from them.
 * Commands that touch administrators, cluster nodes or properties get an administrator manager
 * built from the same connection settings, start it, use it and stop it in a finally block.
 */
package ch.veltavan.ivy.server.configuration;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseConnectionConfigurationConverter;
import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.cache.distribution.CacheDistributor;
import ch.veltavan.ivy.persistence.db.DatabaseConverter;
import ch.veltavan.ivy.persistence.db.DatabaseCreationParameter;
import ch.veltavan.ivy.persistence.db.DatabaseCreator;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.ivy.security.Administrator;
import ch.veltavan.ivy.security.IAdministratorManager;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.server.configuration.system.db.SystemDatabaseCreator;
import ch.veltavan.job.JobCompositeAction;
import ch.veltavan.job.JobException;
import ch.veltavan.job.JobExecutor;
import ch.veltavan.job.NoOpJobContext;
import ch.veltavan.log.Logger;
import ch.veltavan.log.LoggerFactory;
import ch.veltavan.util.Data;

import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.SocketFactory;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.output.NullOutputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.SimpleLayout;

public class ServerConfigurationTool
{
  private static final String HELP_OPT = "help";
  private static final String CONFIG_DB = "configDb";
  private static final String CREATE_DB = "createDb";
  private static final String CONVERT_DB = "convertDb";
  /**
   * Not a command-line option: the creation-parameter name that is filled in from the database
   * name taken from the connection URL, matched ignoring case.
   */
  private static final String DATABASE_NAME = "databaseName";
  private static final String CREATION_PARAMETERS = "creationPara";
  private static final String DROP_DB = "dropDb";
  private static final String CREATE_ADMIN = "createAdmin";
  private static final String CONFIG_NODE = "configNode";
  private static final String SERVER_PROPERTY = "S";
  private static final String CLUSTER_PROPERTY = "C";
  private static final String QUIET = "q";
  private static final String VERBOSE = "v";
  private static final String DEBUG = "d";
  /**
   * Filled once by the static initializer and shared by parsing in start and by the help text
   * printed when no command is given.
   */
  private static final Options OPTIONS = new Options();
  /**
   * Set only by handleVerbosity; true after -v or -d, and it gates every printOutInfo message.
   */
  private static boolean verbose = false;

  static
  {
    // Options in one OptionGroup exclude each other, so DefaultParser rejects two commands on the
    // same line with a ParseException, which start reports as a parse failure.
    OptionGroup group = new OptionGroup();
    group.addOption(new Option(HELP_OPT, false, "Print this message"));
    // Takes any number of space-separated values, read by position in handleCommandLine: driver,
    // URL, user, password, then comma-separated key=value connection properties.
    group.addOption(Option.builder(CONFIG_DB)
            .argName("driverName connectionUrl (user password properties)")
            .hasArgs()
            .valueSeparator(' ')
            .longOpt("configDatabase")
            .desc("Configure the connection to the system database.")
            .build());
    // The argument is optional, so a bare -createDb yields null option values, which
    // getParameterMap turns into an empty map.
    group.addOption(Option.builder(CREATE_DB)
            .argName("(paramName=value,paramName=value,...)")
            .hasArgs()
            .optionalArg(true)
            .valueSeparator(' ')
            .desc("Creates the system database. Use -creationPara for more information about the parameters.")
            .build());
    group.addOption(Option.builder(CONVERT_DB).desc("Converts the system database to the newest version.").build());
    group.addOption(new Option(CREATION_PARAMETERS, "creationParameters", false, "Shows the cration parameters which are needed crating a system database (-createDb)."));
    group.addOption(new Option(DROP_DB, "dropDatabase", false, "Drop the system database"));
    group.addOption(Option.builder(CREATE_ADMIN)
            .argName("name password (fullname email)")
            .hasArgs()
            .valueSeparator(' ')
            .desc("Create new admin user")
                    .build());
    group.addOption(Option.builder(CONFIG_NODE)
            .argName("(localNodeId ip port)")
            .hasArgs().valueSeparator(' ')
            .longOpt("configClusterNode")
            .desc("Configure cluster node")
                    .build());
    // Two values split on the default '=' separator, so "-S name=value" comes back from
    // getOptionProperties as one property entry.
    group.addOption(Option.builder(SERVER_PROPERTY)
            .argName("property=value")
            .numberOfArgs(2)
            .valueSeparator()
            .longOpt("serverProperty")
            .desc("Set value to given server property")
                    .build());
    group.addOption(Option.builder(CLUSTER_PROPERTY)
            .argName("property=value")
            .numberOfArgs(2)
            .valueSeparator()
            .longOpt("clusterProperty")
            .desc("Set value to given cluster property")
                    .build());
    OPTIONS.addOptionGroup(group);
    // Second independent group, so one verbosity flag can be combined with one command.
    OptionGroup verbosityGroup = new OptionGroup();
    verbosityGroup.addOption(new Option(QUIET, "quiet", false, "Be extra quiet"));
    verbosityGroup.addOption(new Option(VERBOSE, "verbose", false, "Be extra verbose"));
    verbosityGroup.addOption(new Option(DEBUG, "debug", false, "Print debugging information"));
    OPTIONS.addOptionGroup(verbosityGroup);
  }
  
  public static void main(String args[])
  {
    System.exit(start(args));
  }
  
  /**
   * Returns 0 when the command finished and -1 when parsing failed or anything was thrown, so a
   * failing command still ends with a message instead of an uncaught exception.
   */
  static int start(String args[])
  {
    CommandLineParser parser = new DefaultParser();
        
    try
    {
      //parse the options passed as command line arguments
      CommandLine line = parser.parse( OPTIONS, args );
      
      handleVerbosity(line);
            
      handleCommandLine(line);
      
      return 0;
    }
    catch (ParseException exp)
    {
      System.err.println("Parsing of the arguments " + Arrays.toString(args) + " failed. Reason: " + exp.getMessage());
    }
    catch (Throwable th)
    {
      System.err.println("Execution failed. Reason: " + th.getMessage());
      th.printStackTrace();
    }
    return -1;
  }

  /**
   * Only the first matching flag in the order quiet, verbose, debug applies; with none, verbose
   * output is off.
   */
  private static void handleVerbosity(CommandLine line)
  {
    if(line.hasOption(QUIET))
    {
      LoggerFactory.verboseLoggerInitialization = false;
      verbose = false;
      // Discards everything written to System.out afterwards, including success messages; errors
      // still reach System.err.
      System.setOut(new PrintStream(new NullOutputStream()));
    }
    else if(line.hasOption(VERBOSE))
    {
      LoggerFactory.verboseLoggerInitialization = true;
      verbose = true;
      printOutInfo(ServerConfigurationTool.class.getName() + " version '" + Advisor.getAdvisor().getVersion() + "'");
      
      configureConsoleLogger(Level.INFO);
    }
    else if(line.hasOption(DEBUG))
    {
      LoggerFactory.verboseLoggerInitialization = true;
      verbose = true;
      
      printOutInfo(ServerConfigurationTool.class.getSimpleName() + " version '" + Advisor.getAdvisor().getVersion() + "' build date '" + Advisor.getAdvisor().getBuildDate() + "'");
      
      configureConsoleLogger(Level.DEBUG);
    }
    else
    {
      LoggerFactory.verboseLoggerInitialization = false;
      verbose = false;
    }
  }
  
  /**
   * Reuses the root logger's appender named "ConsoleAppender" and just changes its threshold; if
   * none exists, adds a new console appender with a simple layout at the given level.
   */
  private static void configureConsoleLogger(Level level)
  {
    Logger.getClassLogger(ServerConfigurationTool.class);
    ConsoleAppender consoleAppender = (ConsoleAppender) Logger.getRootLogger().getAppender("ConsoleAppender");
    if (consoleAppender == null)
    {
      consoleAppender = new ConsoleAppender(new SimpleLayout());
      consoleAppender.setThreshold(level);
      Logger.getRootLogger().addAppender(consoleAppender);
    }
    else
    {
      consoleAppender.setThreshold(level);
    }
  }
  
  /**
   * Checks the commands in a fixed order and runs only the first one present; with no command it
   * prints the usage text built from OPTIONS with a line width of 120.
   */
  private static void handleCommandLine(CommandLine line) throws Throwable
  {
    if(line.hasOption(CONFIG_DB))
    {
      String[] optionValues = line.getOptionValues(CONFIG_DB);
      // A missing value list is treated as empty so the positional reads below yield null rather
      // than failing.
      optionValues = optionValues!=null ? optionValues : new String[0];
      String driverName = optionValues.length > 0 ? optionValues[0] : null;
      String connectionUrl = optionValues.length > 1 ? optionValues[1] : null;
      String userName = optionValues.length > 2 ? optionValues[2] : null;
      String password = optionValues.length > 3 ? optionValues[3] : null;
      // Values from index 4 on are joined back together and parsed as key=value pairs; with four
      // or fewer values the map stays empty.
      Map<String,String> propertiesMap = getParameterMap(optionValues,4);
      configureSystemDatabase(driverName,connectionUrl,userName,password,propertiesMap);
    }
    else if(line.hasOption(CREATE_DB))
    {
      String[] optionValues = line.getOptionValues(CREATE_DB);
      Map<String,String> parameterMap = getParameterMap(optionValues,0);
      createSystemDatabase(parameterMap);
    }
    else if(line.hasOption(CONVERT_DB))
    {
      convertSystemDatabase();
    }
    else if(line.hasOption(CREATION_PARAMETERS))
    {
      showCreationParameters();
    }
    else if(line.hasOption(DROP_DB))
    {
      dropSystemDatabase();
    }
    else if(line.hasOption(CREATE_ADMIN))
    {
      String[] optionValues = line.getOptionValues(CREATE_ADMIN);
      optionValues = optionValues!=null ? optionValues : new String[0];
      String name = optionValues.length > 0 ? optionValues[0] : null;
      String password = optionValues.length > 1 ? optionValues[1] : null;
      // Full name and email default to empty strings, while a missing name or password stays null;
      // note that createAdmin takes the password last.
      String fullName = optionValues.length > 2 ? optionValues[2] : "";
      String eMailAddress = optionValues.length > 3 ? optionValues[3] : "";
      createAdmin(name,fullName,eMailAddress,password);
    }
    else if(line.hasOption(CONFIG_NODE))
    {
      String[] optionValues = line.getOptionValues(CONFIG_NODE);
      optionValues = optionValues!=null ? optionValues : new String[0];
      // A missing or non-numeric node id becomes 0, and a port of 0 is later replaced by a derived
      // default in configureNode.
      int localClusterNodeId = optionValues.length > 0 ? NumberUtils.toInt(optionValues[0],0) : 0;
      String ipAddress = optionValues.length > 1 ? optionValues[1] : null;
      int ipPort = optionValues.length > 2 ? NumberUtils.toInt(optionValues[2],0) : 0;
      configureNode(localClusterNodeId,ipAddress,ipPort);
    }
    else if(line.hasOption(SERVER_PROPERTY))
    {
      Properties properties = line.getOptionProperties(SERVER_PROPERTY);
      setSystemPropterties(properties);
    }
    else if(line.hasOption(CLUSTER_PROPERTY))
    {
      Properties properties = line.getOptionProperties(CLUSTER_PROPERTY);
      setClusterProperties(properties);
    }
    else
    {
      HelpFormatter formatter = new HelpFormatter();
      String cmdLineSyntax = "java " + ServerConfigurationTool.class.getName();
      String header = "Options (aruments surroundet with brackets are optional):";
      String footer = Advisor.getAdvisor().getCopyright() + " (Version: " + Advisor.getAdvisor().getVersion() + ")";
      boolean autousage = true;
      formatter.printHelp(120, cmdLineSyntax, header, OPTIONS, footer, autousage);
    }
  }
  
  /**
   * Joins the values from startIndex with spaces and splits the result on commas, so spaces around
   * commas do not matter; for example values ["a=1,", "b=2"] join to "a=1, b=2" and produce a→1,
   * b→2 after trimming. Later duplicates overwrite earlier keys.
   */
  private static Map<String, String> getParameterMap(String[] optionValues, int startIndex) throws ParseException
  {
    Map<String,String> parameterMap = new HashMap<String, String>();
    if(optionValues!=null)
    {
      String options = StringUtils.join(optionValues,' ',startIndex,optionValues.length); 
      String[] parameters = StringUtils.split(options,',');
      for (String parameter : parameters)
      {
        String[] keyValue = StringUtils.split(parameter,'=');
        // StringUtils.split drops empty tokens, so both "a=" and "a=b=c" fail this check, the
        // first giving one part and the second three.
        if(keyValue.length!=2)
        {
          throw new ParseException("Could not parse parameter name and value from string '" + parameter + "'. Must be key=value.");
        }
        parameterMap.put(keyValue[0].trim(),keyValue[1].trim());
      }
    }
    return parameterMap;
  }

  /**
   * Edits a clone of the stored connection settings and only hands it back to the configuration
   * once every field is set, then persists it with saveConfiguration.
   */
  private static void configureSystemDatabase(String driverName, String connectionUrl, String userName, String password, Map<String, String> propertiesMap) throws Exception
  {
    // The password is shown masked as "****" when given and as null when absent.
    System.out.println("Start configuring the system database. (driverName: '" + driverName + "' connectionUrl: '" + connectionUrl + "' userName: '" + userName + "' password: '" + (password != null ? "****" : null) + "')");
    
    Configuration configuration = getConfiguration();
    DatabaseConnectionConfiguration dbConnectionConfig = configuration.getSystemDatabaseConnectionConfiguration().clone();
    dbConnectionConfig.setDriverName(driverName);
    dbConnectionConfig.setConnectionUrl(connectionUrl);
    dbConnectionConfig.setUserName(userName);
    dbConnectionConfig.setPassword(password);
    for (Map.Entry<String, String> entry : propertiesMap.entrySet())
    {
      dbConnectionConfig.setProperty(entry.getKey(), entry.getValue());
    }
    configuration.setSystemDatabaseConnectionConfiguration(dbConnectionConfig);
    configuration.saveConfiguration();
    System.out.println("The new system database configuration was sucessfully saved.");
  }
  
  /**
   * Tests the configured connection first; if a version table exists, nothing is created: version
   * 46 ends with a message, while any other version throws.
   */
  public static void createSystemDatabase(Map<String,String> creationParameterMap) throws Throwable
  {
    init();
    DatabaseConnectionConfiguration dbConnectionConfig = getDbConnectionConfig();
    
    DatabasePersistencyService dbPersistencyService = DatabasePersistencyServiceFactory.createDatabasePersistencyService(dbConnectionConfig , new CacheDistributor());
    DatabasePersistencyService.DatabaseTestResponse testResponse = dbPersistencyService.test();
    
    if(testResponse.isVersionTableAvailable())
    {
      int versionNumber = testResponse.getVersionNumber();
      String message = "The system database (" +dbConnectionConfig.getConnectionUrl() + ") with all tables already exists (Version: " + versionNumber + ").";
      if(versionNumber==46)
      {
        System.out.println(message);
        return;
      }
      else if(versionNumber>46)
      {
        throw new Throwable(message + " But was created with a newer version of the ivy Engine.");
      }
      else if(versionNumber < 46)
      {
        throw new Throwable(message + " But was created with a older version of the ivy Engine.");
      }
    }
    
    DatabaseConnectionConfigurationConverter converter = new DatabaseConnectionConfigurationConverter(dbConnectionConfig);
    String dbName = converter.toDatabaseName();
    // Resolves the creator's required parameters, in the creator's order, before creation starts,
    // so a missing parameter fails here without touching the database.
    List<String> dbCreationParameters = getDbCreationParameters(dbConnectionConfig, dbName, creationParameterMap);
    SystemDatabaseCreator systemDbCreator = SystemDatabaseCreator.createSystemDatabaseCreator(dbConnectionConfig, dbCreationParameters);
    System.out.println("Start creating system database '" + dbName + "' on '" + dbConnectionConfig.getConnectionUrl() + "'.");
    systemDbCreator.start();
    // Starting progress at -1 makes the first pass print, because newProgress starts at 0.
    int progress = -1;
    int newProgress = 0;
    int printedDots = 0;
    // Polls every 100 ms; each time the reported progress has risen since the previous poll it
    // prints two dots, and after every 40 such steps (80 dots) it starts a new line.
    while(systemDbCreator.isRunning())
    {
      if(newProgress > progress)
      {
        System.out.print(".");
        System.out.print(".");
        printedDots++;
        if(printedDots % 40 == 0)
        {
          System.out.println();
        }
      }
      try
      {
        Thread.sleep(100);
      }
      catch (InterruptedException ex)
      {
        //do nothing
      }
      progress = newProgress;
      newProgress = systemDbCreator.getProgress();
    }
    // A failure inside the creator does not end the loop early; it is picked up here once the
    // creator has stopped and rethrown to start.
    Throwable error = systemDbCreator.getError();
    if(error!=null)
    {
      throw error;
    }
    System.out.println();
    System.out.println("System database was sucessfully created.");
  }

  /**
   * For each parameter the creator asks for, the value comes from the first source that has one:
   * the user's map (exact key), the database name for databaseName, the connection properties, or
   * the only allowed value when exactly one is listed. Otherwise a MissingArgumentException (a
   * ParseException) is thrown. Blank user values count as absent.
   */
  public static List<String> getDbCreationParameters(DatabaseConnectionConfiguration dbConnectionConfig, String dbName, Map<String, String> parameterMap) throws Exception
  {
    DatabaseCreator dbCreator = DatabasePersistencyServiceFactory.createDatabaseCreator(dbConnectionConfig);
    
    List<DatabaseCreationParameter> dbCreationParameters = dbCreator.getDatabaseCreationParameters();
    List<String> parameterList = new ArrayList<String>(1);
    for (DatabaseCreationParameter prameter : dbCreationParameters)
    {
      String parameterName = prameter.getName();
      String parameterValue = parameterMap.get(parameterName);
      // Lookup in parameterMap is case-sensitive, while the databaseName check below ignores case.
      if(StringUtils.isBlank(parameterValue))
      {
        if(parameterName.equalsIgnoreCase(DATABASE_NAME))
        {
          parameterValue = dbName;
        }
        else
        {
          String[] values = prameter.getValues();
          if(dbConnectionConfig.getProperties().containsKey(parameterName))
          {
            parameterValue = dbConnectionConfig.getProperty(parameterName);  
          }
          else if(values!=null && values.length==1)
          {
            parameterValue = values[0];
          }
          else
          {
            throw new MissingArgumentException("Needs creation parameter '" + parameterName + "' for creating the system database.");  
          }
        }
      }
      parameterList.add(parameterValue);
    }
    
    return parameterList;
  }
  
  /**
   * Converts only an existing database older than 46; an equal version just prints a message, and
   * a newer or missing version table throws a RuntimeException.
   */
  private static void convertSystemDatabase() throws Exception
  {
    init();
    // The clone is used only for the URL in messages; the service is built from a freshly loaded
    // configuration.
    DatabaseConnectionConfiguration dbConnectionConfig = getDbConnectionConfig().clone();
    DatabasePersistencyService dbPersistencyService = DatabasePersistencyServiceFactory.createDatabasePersistencyService(getDbConnectionConfig() , new CacheDistributor());
    DatabasePersistencyService.DatabaseTestResponse testResponse = dbPersistencyService.test();
    
    int currentVersion = testResponse.getVersionNumber();
    String message = "The system database (" +dbConnectionConfig.getConnectionUrl() + ")";
    if(testResponse.isVersionTableAvailable())
    {
      if(currentVersion==46)
      {
        System.out.println(message + " has already the current version '" + 46 + "'");
        return;
      }
      else if(currentVersion>46)
      {
        throw new RuntimeException(message + " was created with a newer version of the ivy Engine.");
      }
      else
      {
        doConvert(dbPersistencyService, currentVersion);
      }
    }
    else
    {
      throw new RuntimeException(message + " does not exists. Needs to be created first with option -createDb)");
    }
  }
  
  /**
   * Collects the conversion jobs for the given starting version under one composite job and runs
   * them with a no-op job context; a JobException is rethrown wrapped in a RuntimeException.
   */
  private static void doConvert(DatabasePersistencyService dbPersistencyService, int currentVersion)
  {
    JobCompositeAction parentJob = new JobCompositeAction("Auto convert System Database","Auto convert System Database");
    DatabaseConverter databaseConverter = dbPersistencyService.createDatabaseConverter();
    databaseConverter.createDatabaseConversionJobs(parentJob, currentVersion);
    JobExecutor executor = new JobExecutor(new NoOpJobContext());
    try
    {
      System.out.println("Convert system database from version '" + currentVersion + "' to '" + 46 + "'.");
      executor.execute(parentJob);
    }
    catch (JobException ex)
    {
      throw new RuntimeException("Could not convert system database",ex);
    }
  }

  /**
   * Prints one example -createDb line for the current connection, such as "-createDb
   * (databaseName=databaseName),mode=[a|b],size=value": the database name is shown optional in
   * brackets, listed values joined by '|' and free values as "value".
   */
  private static void showCreationParameters() throws Exception
  {
    init();
    DatabaseConnectionConfiguration dbConnectionConfig = getDbConnectionConfig();
    DatabaseCreator dbCreator = DatabasePersistencyServiceFactory.createDatabaseCreator(dbConnectionConfig);
    List<DatabaseCreationParameter> dbCreationParameters = dbCreator.getDatabaseCreationParameters();
    if(dbCreationParameters.isEmpty())
    {
      System.out.println("No creation parameters for system database creation are needed.");
      return;
    }
    System.out.println("Needes the following creation parameters for actual database configuration:");
    System.out.print("-" + CREATE_DB + " ");
    boolean firstParameter = true;
    for (DatabaseCreationParameter parameter : dbCreationParameters)
    {
      if(!firstParameter)
      {
        System.out.print(",");
      }
      firstParameter = false;
      String name = parameter.getName();
      if(name.equalsIgnoreCase(DATABASE_NAME))
      {
        System.out.print("(" + name + "=" + DATABASE_NAME + ")");
      }
      else
      {  
        System.out.print(name + "=");
        String[] values = parameter.getValues();
        if(values!=null && values.length>0)
        {
          System.out.print("[");
          boolean firstValue = true;
          for (String value : values)
          {
            if(!firstValue)
            {
              System.out.print("|");
            }
            firstValue = false;
            System.out.print(value);
          }
          System.out.print("]");
        }
        else
        {
          System.out.print("value");
        }
      }
    }
    System.out.println();
  }

  /**
   * Probes the configured database first; a failed connection or any PersistencyException during
   * the probe only prints that there is no system database and returns without dropping.
   */
  public static void dropSystemDatabase() throws Throwable
  {
    init();
    DatabaseConnectionConfiguration dbConnectionConfig = getDbConnectionConfig().clone();
    try
    {
      DatabasePersistencyService dbPersistencyService = DatabasePersistencyServiceFactory.createDatabasePersistencyService(dbConnectionConfig, new CacheDistributor());
      DatabasePersistencyService.DatabaseTestResponse testResponse = dbPersistencyService.test();
      if(testResponse.isDbConnectionFailed())
      {
        throw new PersistencyException();
      }
    }
    catch(PersistencyException ex)
    {
      System.out.println("There is no system database (" + dbConnectionConfig.getConnectionUrl() + ").");
      return;
    }
    
    DatabaseConnectionConfigurationConverter dbConfigConverter = new DatabaseConnectionConfigurationConverter(dbConnectionConfig);
    // The drop runs through a connection to the database server derived from the configured URL,
    // together with the database name taken from the same URL.
    DatabaseConnectionConfiguration dbServerConnectionConfig = dbConfigConverter.toServer();
    String dbName = dbConfigConverter.toDatabaseName();
    System.out.println("Start dropping system database '" + dbName + "' on '" + dbServerConnectionConfig.getConnectionUrl() + "'.");
    DatabaseUtil.dropDatabase(dbName, dbServerConnectionConfig);
    
    System.out.println("System database successfully dropped.");
  }
  
  /**
   * Looks up an administrator by exact, case-sensitive name; if one exists, its email, full name
   * and password are updated, otherwise a new administrator is created, and either way it is
   * saved.
   */
  public static void createAdmin(String name, String fullName, String eMailAddress, String password) throws Exception
  {
    IAdministratorManager adminManager = getAdministratorManager();
    try
    {
      adminManager.start();
      Administrator administrator = null;
      for (Administrator admin : adminManager.getAdministrators())
      {
        if(admin.getName().equals(name))
        {
          administrator = admin;
          break;
        }
      }
      if(administrator==null)
      {
        administrator = new Administrator(name, fullName, eMailAddress, password);
      }
      else
      {
        administrator.setEMailAddress(eMailAddress);
        administrator.setFullName(fullName);
        administrator.changePassword(password);
      }
      adminManager.saveAdministrator(administrator);
    }
    finally
    {
      // A failure while stopping the manager is only printed, so it cannot replace an exception
      // already thrown from the try block.
      try
      {
        adminManager.stop();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Fills in missing network details, stores the local node id in the configuration file, then
   * registers a cluster node for this host and id unless one is already recorded.
   */
  public static void configureNode(int localClusterNodeId, String ipAddress, int ipPort) throws Exception
  {
    InetAddress localInetAddress = InetAddress.getLocalHost();
    String hostName = localInetAddress.getCanonicalHostName();
    if(StringUtils.isBlank(ipAddress))
    {
      ipAddress = localInetAddress.getHostAddress();
      // A loopback address is not usable by other nodes, so the address of the local side of an
      // outgoing TCP connection to an external host on port 80 is used instead; failing to connect
      // aborts the command.
      if(ipAddress.startsWith("127."))
      {
        try
        {
          Socket socket = SocketFactory.getDefault().createSocket("www.google.com", 80);
          ipAddress = socket.getLocalAddress().getHostAddress();
          socket.close();
        }
        catch (Exception ex)
        {
          throw new Exception("Could not determine the IP address of the local host.",ex);
        }
      }
    }
    if(ipPort<=0)
    {
      // Default port is 6800 plus the local node id, for example id 2 gives port 6802.
      ipPort = 6800 + localClusterNodeId;
    }
      
    Configuration configuration = getConfiguration();
    System.out.println("Start configuration of local cluster node. (local node id: '" + localClusterNodeId + "' host: '" + hostName + "' IP: '" + ipAddress + "' port: '" + ipPort + "')");
    configuration.setLocalClusterNodeIdentifier(localClusterNodeId);
    // The configuration file is saved before the administrator manager is consulted, so the node
    // id is stored even if registering the node fails.
    configuration.saveConfiguration();
    
    IAdministratorManager adminManager = getAdministratorManager();
    try
    {
      adminManager.start();
      long clusterNodeIdentifier = -1;
      for (Long id : adminManager.getClusterNodeIdentifiers())
      {
        // A node counts as existing only when both the canonical host name and the local node id
        // match.
        if(adminManager.getClusterNodeHostName(id).equals(hostName) && adminManager.getClusterNodeLocalIdentifier(id)==localClusterNodeId)
        {
          clusterNodeIdentifier = id;
          break;
        }
      }
      if(clusterNodeIdentifier>0)
      {
        System.out.println("Local cluster node is already configured. Do nothing.");
        return;
      }
      adminManager.createClusterNode(hostName, localClusterNodeId, ipAddress, ipPort);
      System.out.println("Created configuration of local cluster node succesfully.");
    }
    finally
    {
      try
      {
        adminManager.stop();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Scope -1 marks system-wide properties; cluster properties use the local node id stored in the
   * configuration instead.
   */
  public static void setSystemPropterties(Properties properties) throws Exception
  {
    setProperties(-1, properties);
  }
  
  public static void setClusterProperties(Properties properties) throws Exception
  {
    int localClusterNodeId = getConfiguration().getLocalClusterNodeIdentifier();
    setProperties(localClusterNodeId, properties);
  }
  
  /**
   * For each property, prints what is set, prints the old value only in verbose mode and then
   * writes the new value through the administrator manager, all in one start/stop session.
   */
  private static void setProperties(int localClusterNodeId, Properties properties) throws Exception
  {
    IAdministratorManager adminManager = getAdministratorManager();
    try
    {
      adminManager.start();
      for (Map.Entry<Object, Object> property : properties.entrySet())
      {
        String propertyName = property.getKey().toString();
        String propertyValue = property.getValue().toString();
        if(localClusterNodeId == -1)
        {
          System.out.println("Set system property '" + propertyName + "' to '" + propertyValue + "'.");
        }
        else
        {
          System.out.println("Set cluster property '" + propertyName + "' to '" + propertyValue + "'.");
        }
        String oldValue = adminManager.getConfigurationPropertyValue(localClusterNodeId, propertyName);
        printOutInfo("The old value of the system property '" + propertyName + "' was '" + oldValue + "'.");
        adminManager.setConfigurationPropertyValue(localClusterNodeId, propertyName, propertyValue);
      }
    }
    finally
    {
      try
      {
        adminManager.stop();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Resolves the file-access service from the global injector and builds a Data object from its
   * licence file; each database command, and getAdministratorManager, calls this before reading
   * connection settings.
   */
  private static void init()
  {
    IFileAccess fileAccess = DiCore.getGlobalInjector().getInstance(IFileAccess.class);
    File dataFile = fileAccess.getLicenceFile();
    Data data = new Data(dataFile, null, 0);
    data.equals(null);
    data.hashCode();
  }
  
  /**
   * Loads the saved configuration or creates one when none exists; each call loads it again rather
   * than reusing an earlier instance.
   */
  private static Configuration getConfiguration() throws Exception
  {
    return Configuration.loadOrCreateConfiguration();
  }
  
  private static DatabaseConnectionConfiguration getDbConnectionConfig() throws Exception
  {
    return getConfiguration().getSystemDatabaseConnectionConfiguration();
  }
    
  /**
   * Returns a manager that is not yet started; callers must call start before use and stop
   * afterwards.
   */
  private static IAdministratorManager getAdministratorManager() throws Exception
  {
    init();
    DatabaseConnectionConfiguration dbConnectionConfig = getDbConnectionConfig();
    return SecurityManagerFactory.createAdministratorManager(dbConnectionConfig);
  }

  /**
   * Prints only after -v or -d has set the verbose flag; otherwise the message is dropped.
   */
  private static void printOutInfo(String info)
  {
    if(verbose)
    {
      System.out.println(info);
    }
  }
}
