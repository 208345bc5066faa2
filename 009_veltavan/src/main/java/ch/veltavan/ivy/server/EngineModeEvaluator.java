/*
 * Works out which EngineMode the engine starts in. A demo licence or an in-memory HSQL system
 * database gives DEMO at once. Otherwise the licence is checked first, then the system database:
 * its reachability, its existence and its version. Each problem that leads to maintenance is
 * stored in the global MaintenanceReason and logged. An explicit user request forces MAINTENANCE
 * but keeps any reason found earlier. A maintenance result that the user did not ask for aborts
 * startup with a ConfigurationException when Boot.MaintenanceMode is set to "disabled".
 */
package ch.veltavan.ivy.server;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseCreationParameter;
import ch.veltavan.db.jdbc.provider.PlatformJdbcDriversProvider;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.ivy.persistence.db.connection.ConnectionState;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTestResult;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTester;
import ch.veltavan.ivy.persistence.db.init.SystemDatabaseSetup;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.server.restricted.MaintenanceReason;
import ch.veltavan.licence.SystemLicence;
import ch.veltavan.log.Logger;

import java.util.Map;

/**
 * Evaluates the according {@link EngineMode} depending any user preferences,
 * licence and configurations.
 */
public final class EngineModeEvaluator
{
  private final static Logger LOGGER = Logger.getClassLogger(EngineModeEvaluator.class);
  /**
   * Prefix of the error line that setMaintenanceReason logs; the reason's user message follows it.
   */
  public static final String MAINTENANCE_REASON_LOG_MESSAGE =
          "The engine will be started in maintenance mode because of: ";

  private final DatabaseConnectionConfiguration systemDbConfig;
  /**
   * When true, the result is always MAINTENANCE and the Boot.MaintenanceMode=disabled check is
   * skipped.
   */
  private final boolean userRequestsMaintenance;

  public EngineModeEvaluator(DatabaseConnectionConfiguration systemDbConfig, boolean userRequestsMaintenance)
  {
    super();
    this.systemDbConfig = systemDbConfig;
    this.userRequestsMaintenance = userRequestsMaintenance;
  }

  public EngineMode evaluate()
  {
	EngineMode engineMode = userRequestedMaintencanceModeOrEvaluatedMode();
	if (engineMode != EngineMode.MAINTENANCE)
	{
	  return engineMode;
	}
	// Only reached for MAINTENANCE, whether it was detected or requested; with automatic
	// maintenance disabled, a detected reason ends startup with that reason's message.
	if (maintenanceModeDisabled())
	{
	  throw new ConfigurationException("The Engine has detected the following configuration problem: "
	      + MaintenanceReason.getMessage() + ".\n"
	      + "The automatical maintenance mode is disabled.\n"
	      + "Please start the engine in explicit maintenance mode by using the command line option '-maintenance'\n"
	      + "to fix the problem with the Engine Cockpit.");
	}
	return engineMode;
  }

  private EngineMode userRequestedMaintencanceModeOrEvaluatedMode()
  {
	try
	{
      // The evaluation runs even when the user asked for maintenance, so the licence and database
      // checks still record their reasons and may still create the system database.
      EngineMode engineMode = evaluateEngineMode();
	  if (userRequestsMaintenance)
	  {
		setUserRequestedMaintenanceReason();
		return EngineMode.MAINTENANCE;
	  }
      return engineMode;
	}
	catch(PersistencyException ex)
	{
      // An unreachable database is tolerated only under an explicit maintenance request; otherwise
      // the PersistencyException propagates out of evaluate.
      if (userRequestsMaintenance)
      {
        setUserRequestedMaintenanceReason();
        return EngineMode.MAINTENANCE;
      }
      throw ex;
	}
  }

  private static void setUserRequestedMaintenanceReason()
  {
	if (MaintenanceReason.is(null))
	{ // preserve potential already set error reasons during boot
      MaintenanceReason.set(MaintenanceReason.USER_REQUESTED);
	}
  }

  private EngineMode evaluateEngineMode()
  {
    // This short-circuit means that neither licence validity nor the system database is tested in
    // demo setups.
    if (SystemLicence.isDemo() || isInMemoryDbConfigured())
    {
      return EngineMode.DEMO;
    }
    else
    {
      // The licence is checked before the database, so a licence problem returns before the
      // database wait, and only one reason is recorded.
      if (hasLicenceProblem())
      {
        return EngineMode.MAINTENANCE;
      }

      if (hasSystemDatabaseProblem())
      {
        return EngineMode.MAINTENANCE;
      }

      if (SystemLicence.isEnterprise())
      {
        return EngineMode.ENTERPRISE;
      }
      return EngineMode.STANDARD;
    }
  }

  private boolean maintenanceModeDisabled()
  {
	// Only the value "disabled", compared case-insensitively, counts; any other value leaves
	// automatic maintenance enabled.
	boolean disabled = "disabled".equalsIgnoreCase(IConfiguration.instance().getOrDefault("Boot.MaintenanceMode"));
	if (disabled && !userRequestsMaintenance)
	{
	  return true;
	}
	return false;
  }

  private boolean isInMemoryDbConfigured()
  {
    return PlatformJdbcDriversProvider.HSQL_DB_MEMORY.getDriverName().equals(
            systemDbConfig.getDriverName());
  }

  private static boolean hasLicenceProblem()
  {
    if (SystemLicence.isValid())
    {
      return false;
    }
    // Expired is kept apart from otherwise invalid, so the recorded reason tells which case
    // applies.
    if (SystemLicence.isExpired())
    {
      setMaintenanceReason(MaintenanceReason.EXPIRED_LICENCE);
    }
    else
    {
      setMaintenanceReason(MaintenanceReason.INVALID_LICENCE);
    }
	return true;
  }

  private boolean hasSystemDatabaseProblem()
  {
	// The wait for the database server is bounded by SystemDb.BootTimeout, read as an int.
	int bootTimeout = IConfiguration.instance().getOrDefault("SystemDb.BootTimeout", int.class);
    ConnectionTestResult result = ConnectionTester.waitForDbServer(systemDbConfig, bootTimeout);
    // A wrong configuration is a maintenance case, whereas an unreachable server throws just
    // below.
    if (result.getConnectionState() == ConnectionState.CONNECTION_FAILED_WRONG_CONFIG)
    {
      setMaintenanceReason(MaintenanceReason.INVALID_SYSTEM_DATABASE_CONFIG);
      return true;
    }
    if (!result.isConnectedToServerOrDatabase())
    {
      throw new PersistencyException("Could not reach database "+systemDbConfig.getConnectionUrl());
    }
    // The server answers but the database is missing: it is created now if shouldWeCreateSystemDb
    // allows it, otherwise MISSING_SYSTEM_DATABASE is recorded.
    if (result.mustCreate())
    {
      if (DatabasePersistencyService.shouldWeCreateSystemDb())
      {
        SystemDatabaseSetup systemDatabaseSetup = new SystemDatabaseSetup(systemDbConfig);
        DatabasePersistencyService service = DatabasePersistencyServiceFactory
                .createDatabasePersistencyService(systemDbConfig);
        @SuppressWarnings("deprecation")
        Map<DatabaseCreationParameter, String> params = service.createDatabaseCreator()
                .getDbCreationParamsAndValues();
        // A creation failure is wrapped in a plain RuntimeException, which is not a
        // PersistencyException, so it escapes evaluate even under a maintenance request.
        try
        {
          systemDatabaseSetup.createSystemDb(params);
        }
        catch (Exception ex)
        {
          throw new RuntimeException(ex);
        }
        // After a successful creation, no version check is done and no problem is reported.
        return false;
      }
      setMaintenanceReason(MaintenanceReason.MISSING_SYSTEM_DATABASE);
      return true;
    }
    return hasSystemDatabaseVersionProblem(result);
  }

  private boolean hasSystemDatabaseVersionProblem(ConnectionTestResult result)
  {
	// A successful connection test means no version problem; every other result records
	// WRONG_SYSTEM_DATABASE_VERSION.
	if (result.isSuccessful())
	{
	  return false;
	}
	if (result.isConnectedButTooNew())
	{
	  setMaintenanceReason(MaintenanceReason.WRONG_SYSTEM_DATABASE_VERSION);
	}
	else
	{
	  setMaintenanceReason(MaintenanceReason.WRONG_SYSTEM_DATABASE_VERSION);
	}
	return true;
  }

  private static void setMaintenanceReason(MaintenanceReason reason)
  {
	// The reason is stored globally before logging, so setUserRequestedMaintenanceReason keeps it
	// and the message in evaluate can report it.
	MaintenanceReason.set(reason);
	LOGGER.error(MAINTENANCE_REASON_LOG_MESSAGE + reason.getUserMessage());
  }
}
