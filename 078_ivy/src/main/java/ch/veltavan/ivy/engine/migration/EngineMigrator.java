/*
 * Runs an engine migration from an old location to a new one in two phases. check() validates the
 * old location, makes sure the engines are not running and inspects the database, then loads the
 * tasks for the derived mode. run() hands those tasks, the database settings and the engines to an
 * EngineMigrationRunner. The check results, engines and tasks live in fields that check() fills,
 * so check() must succeed before run() or checkLicence() is called. In-place migrations can be
 * redirected so the target configuration is a temporary copy in the work directory.
 */
package ch.veltavan.ivy.engine.migration;

import ch.veltavan.db.sql.SqlQuoterFactory;
import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.engine.migration.impl.DatabaseChecker;
import ch.veltavan.ivy.engine.migration.impl.EngineMigrationRunner;
import ch.veltavan.ivy.engine.migration.impl.EnginePath;
import ch.veltavan.ivy.engine.migration.impl.LicenceChecker;
import ch.veltavan.ivy.engine.migration.impl.LocationChecker;
import ch.veltavan.ivy.engine.migration.impl.MigrationTaskRepository;
import ch.veltavan.ivy.engine.migration.impl.RunningEngineChecker;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;

@SuppressWarnings("restriction")
public class EngineMigrator {

  private final String oldLocation;
  private final Path newLocation;

  /**
   * Filled by check() stage by stage and cleared at the start of each call.
   */
  private LocationChecker.LocationCheckResult locationCheck;
  private RunningEngineChecker.RunningEngineCheckResult runningEngineCheck;
  private DatabaseChecker.DatabaseCheckResult databaseCheck;
  private MigrationEngines engines;
  private List<MigrationTask> tasks;

  /**
   * tasks and mode are null when the location or running-engine check fails; when only the
   * database check fails, mode is set and tasks is null.
   */
  public static record Result(boolean success, List<Check> checks, List<MigrationTask> tasks, Mode mode) {}

  public static enum Mode {
    STANDARD,
    IN_PLACE;
  }

  public static record Check(boolean success, String message, Exception exception) {
    public static Check ok(String message) {
      return new Check(true, message, null);
    }
    public static Check nok(String message) {
      return new Check(false, message, null);
    }
    public static Check nok(String message, Exception ex) {
      return new Check(false, message, ex);
    }

    /**
     * Renders the attached exception's stack trace as text.
     */
    public String error() {
      return ExceptionUtils.getStackTrace(exception);
    }
  }

  public EngineMigrator(String oldLocation) {
    // Without an explicit target, the current working directory, made absolute, is the new
    // location.
    this(oldLocation, Path.of("").toAbsolutePath());
  }

  public EngineMigrator(String oldLocation, Path newLocation) {
    this.oldLocation = oldLocation;
    this.newLocation = newLocation;
  }

  /**
   * Returns /ivy when that path exists, otherwise null, so callers must handle a missing proposal.
   */
  public static Path proposeLocation() {
    var dockerPath = Path.of("/ivy");
    if (Files.exists(dockerPath)) {
      return dockerPath;
    }
    return null;
  }

  public Result check() {
    // Clearing first keeps a failed re-check from leaving results of an earlier check in place for
    // run().
    locationCheck = null;
    runningEngineCheck = null;
    databaseCheck = null;
    tasks = null;
    engines = null;
    locationCheck = new LocationChecker(oldLocation).check();
    // Each stage stops the check on failure, so later checkers are not run and their checks are
    // not reported.
    if (!locationCheck.success()) {
      return new Result(locationCheck.success(), locationCheck.checks(), null, null);
    }

    engines = new MigrationEngines(locationCheck.location(), newLocation);
    runningEngineCheck = new RunningEngineChecker(engines).check();
    if (!runningEngineCheck.success()) {
      // Checks are reported in stage order: location, running engine, then database.
      ArrayList<Check> checks = new ArrayList<>(locationCheck.checks());
      checks.addAll(runningEngineCheck.checks());
      return new Result(runningEngineCheck.success(), checks, null, null);
    }

    databaseCheck = new DatabaseChecker(locationCheck.location(), engines.mode()).check();
    ArrayList<Check> checks = new ArrayList<>(locationCheck.checks());
    checks.addAll(runningEngineCheck.checks());
    checks.addAll(databaseCheck.checks());
    // Tasks are loaded only when the database check passes; otherwise the result carries null
    // tasks.
    if (databaseCheck.success()) {
      tasks = loadTasks(databaseCheck, engines);
    }
    return new Result(databaseCheck.success(), checks, tasks, engines.mode());
  }

  public LicenceChecker.LicenceCheckResult checkLicence() {
    // Reads locationCheck, so it needs a prior check() that got past the location stage.
    return new LicenceChecker(locationCheck.location()).check();
  }

  public void run(MigrationClient client, boolean writeInTmp) {
    // With writeInTmp in IN_PLACE mode, engines is replaced by one whose target configuration is a
    // copy, so ConfigWriter writes land in the temporary directory.
    if (engines.mode() == Mode.IN_PLACE && writeInTmp) {
      engines = migrationEngineWithTmpConfig();
    }
    // Connection settings and SQL quoter come from the database check for the detected product.
    var runner = new EngineMigrationRunner(databaseCheck.dbConnectionConfig(),
            SqlQuoterFactory.getQuoter(databaseCheck.product()),
            engines, tasks);
    try {
      runner.run(client);
    } catch(RuntimeException ex) {
      MigrationLog.LOGGER.error("Migration failed", ex);
      throw ex;
    }
  }

  private static List<MigrationTask> loadTasks(DatabaseChecker.DatabaseCheckResult databaseCheck, MigrationEngines engines) {
    return new MigrationTaskRepository(databaseCheck.product(), databaseCheck.systemDatabaseVersion(), engines.mode(), databaseCheck.conversionProperties()).all();
  }

  /**
   * Create a migration engine configuration with a temporary config-dir based on the original config-dir
   *
   * @return the new migration engine with a new config-dir, based on the original config-dir
   */
  private MigrationEngines migrationEngineWithTmpConfig() {
    // In IN_PLACE mode newLocation equals the origin location, so this is the configuration
    // directory in use.
    var oldConfig = new EnginePath(newLocation).configuration();
    var tmpDir = tmpConfigDir();
    // Deleting leftovers first keeps files from an earlier attempt out of the fresh copy.
    if (Files.exists(tmpDir)) {
      PathUtils.delete(tmpDir);
    }
    PathUtils.copyDirectory(oldConfig, tmpDir);
    var originEnginePath = new EnginePath(locationCheck.location());
    // Only the target gets the temporary configuration; the origin keeps its own paths.
    var targetEnginePath = new EnginePath(newLocation, tmpDir);
    return new MigrationEngines(originEnginePath, targetEnginePath);
  }

  public Path tmpConfigDir() {
    return IFileAccess.instance().work().resolve("engine-migration-configuration");
  }

}
