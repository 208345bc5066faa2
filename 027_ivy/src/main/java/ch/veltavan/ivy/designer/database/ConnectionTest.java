/*
 * Holds the state and last error of the connection test for one external database configuration.
 * ConnectionTester calls test on its background thread. The test reports CONNECTING, then
 * SUCESSFUL or ERROR, and notifies the tester after each change. The connection settings used are
 * kept so a later check can tell whether the user edited them since.
 */
package ch.veltavan.ivy.designer.database;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.database.IDatabaseConfiguration;

import java.sql.Connection;

class ConnectionTest
{
  private final IDatabaseConfiguration externalDbConfig;
  /**
   * The settings as they were at the last test, or null if no test has run yet.
   */
  private DatabaseConnectionConfiguration dbConnectionConfig;
  private Throwable error;

  static enum TestState
  {
    UNKNOWN,
    CONNECTING,
    SUCESSFUL,
    ERROR;
  }

  private TestState state = TestState.UNKNOWN;

  ConnectionTest(IDatabaseConfiguration configuration)
  {
    this.externalDbConfig = configuration;
  }

  /**
   * Does not notify anyone itself; the tester sends the notification after calling this.
   */
  void setUnknown()
  {
    state = TestState.UNKNOWN;
  }

  void test(ConnectionTester done)
  {
    try
    {
      state = TestState.CONNECTING;
      done.notifyConnectionTestChanged(this);
      // The snapshot is taken before connecting, so a failed attempt still records which settings
      // were tried.
      dbConnectionConfig = externalDbConfig.getDatabaseConnectionConfiguration();
      var pmv = IProcessModelVersion.of(externalDbConfig.getExternalDatabaseConfigurationContainer().project());
      new ProcessModelVersionContext(pmv).executeInContext(() -> {
        // The connection is closed again at once; success only means that opening it did not
        // throw.
        try (Connection connection = DatabaseUtil.openConnection(dbConnectionConfig))
        {
        }
        catch (Throwable ex)
        {
          // The lambda cannot throw checked exceptions, so the original throwable is rethrown
          // unchanged and reaches the outer catch with its real type.
          throw sneakyThrow(ex);
        }
      });
      state = TestState.SUCESSFUL;
      // Clears the error of an earlier failed run.
      error = null;
      done.notifyConnectionTestChanged(this);
    }
    catch (Throwable th)
    {
      error = th;
      state = TestState.ERROR;
      done.notifyConnectionTestChanged(this);
    }
  }

  /**
   * True before the first test, and when the current settings are not equal to the snapshot.
   */
  boolean hasDatabaseConnectionConfigurationChanged()
  {
    if (dbConnectionConfig == null)
    {
      return true;
    }
    return !dbConnectionConfig.equals(externalDbConfig.getDatabaseConnectionConfiguration());
  }

  public Throwable getError()
  {
    return error;
  }

  public TestState getState()
  {
    return state;
  }

  public IDatabaseConfiguration getExternalDatabaseConfiguration()
  {
    return externalDbConfig;
  }

  /** Rethrows the given throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast is unchecked, so any throwable passes through; the RuntimeException return type
    // only lets callers write "throw sneakyThrow(ex)".
    throw (T) thrown;
  }

}
