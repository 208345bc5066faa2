/*
 * Runs a background thread that sleeps until configurationChanged is called, then tests the
 * configured system database and moves through CONNECTING to one outcome state. Every state change
 * is pushed synchronously to the registered listeners on the tester thread while its lock is held.
 * start launches the thread, but nothing is tested until the first configurationChanged, because
 * retry starts out false. stop ends the loop once any test in progress has finished. The getters
 * are synchronized, so they see the state, error and version written by the tester thread.
 */
package ch.veltavan.ivy.server.configuration.system.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.persistence.cache.distribution.CacheDistributor;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.ivy.server.configuration.Configuration;

import java.util.ArrayList;
import java.util.List;

public class SystemDatabaseConnectionTester
{
  private Configuration configuration;
  private boolean stop = false;

  /**
   * Several configurationChanged calls made before the loop wakes collapse into a single test.
   */
  private boolean retry = false;

  private ConnectionState state = ConnectionState.NOT_CONNECTED;

  private Throwable error;
  /**
   * This is -1 while a test runs or after a failure, and 0 before the first test.
   */
  private int version;
  private ConnectionTester tester = new ConnectionTester();

  private List<IConnectionListener> listeners = new ArrayList();

  SystemDatabaseConnectionTester(Configuration _configuration)
  {
    assert (_configuration != null) : "Parameter _configuration must not be null";

    this.configuration = _configuration;
  }

  public synchronized ConnectionState getConnectionState()
  {
    return this.state;
  }

  public synchronized Throwable getConnectionError()
  {
    return this.error;
  }

  public synchronized int getSystemDatabaseVersion()
  {
    return this.version;
  }

  public synchronized void configurationChanged()
  {
    this.retry = true;
    notifyAll();
  }

  /**
   * Listeners receive NOT_CONNECTED, which makes AdministratorManager drop its state. The thread
   * keeps running and the last error is kept.
   */
  public synchronized void reset()
  {
    this.version = -1;
    changeState(ConnectionState.NOT_CONNECTED);
  }

  /**
   * A waiting thread wakes and exits. A test already running still completes and notifies
   * listeners first.
   */
  public synchronized void stop()
  {
    this.stop = true;
    notifyAll();
  }

  void testConnection()
  {
    DatabaseConnectionConfiguration connectionConfig = null;

    boolean localStop;
    synchronized (this) {
      localStop = this.stop;
    }
    while (!localStop)
    {
      boolean connecting;
      synchronized (this) {
        // The loop rechecks both flags so spurious wakeups do not trigger a test, and any
        // exception from wait is treated as a stop request.
        while ((!this.stop) && (!this.retry)) {
          try {
            wait();
          } catch (Exception ex) {
            this.stop = true;
          }
        }
        this.retry = false;
        // Without a connection configuration the retry request is consumed, nothing is tested, and
        // the state stays as it was.
        if ((!this.stop) && (this.configuration.getSystemDatabaseConnectionConfiguration() != null)) {
          this.version = -1;

          changeState(ConnectionState.CONNECTING);
          connecting = true;
        }
        else {
          connecting = false;
        }
      }
      // The test runs outside the lock, so getters and configurationChanged do not block on a slow
      // database. A change made meanwhile sets retry, and the next pass tests again at once.
      if (connecting) {
        // The clone keeps edits made to the configuration during the test from affecting it.
        connectionConfig = this.configuration.getSystemDatabaseConnectionConfiguration().clone();

        try {
          DatabasePersistencyService dbService = DatabasePersistencyServiceFactory.createDatabasePersistencyService(connectionConfig, new CacheDistributor());

          DatabasePersistencyService.DatabaseTestResponse testResponse = dbService.test();

          synchronized (this) {
            this.error = null;
            this.version = testResponse.getVersionNumber();

            // 46 is the system database version this server expects
            if (testResponse.isVersionTableAvailable()) {
              // For example, version 45 gives CONNECTED_WRONG_OLDER_VERSION and 47 gives
              // CONNECTED_WRONG_NEWER_VERSION.
              if (this.version == 46) {
                changeState(ConnectionState.CONNECTED);
              }
              else if (this.version < 46)
                changeState(ConnectionState.CONNECTED_WRONG_OLDER_VERSION);
              else {
                changeState(ConnectionState.CONNECTED_WRONG_NEWER_VERSION);
              }
            }
            else if (testResponse.isVersionTableMissing())
              changeState(ConnectionState.CONNECTED_NO_TABLES);
            else if (testResponse.isDbOrSchemaMissing())
              changeState(ConnectionState.CONNECTED_NO_DATABASE_OR_SCHEMA);
            else {
              // An error is recorded from the response only when none of the recognised conditions
              // applied.
              this.error = testResponse.getError();
              changeState(ConnectionState.CONNECTION_FAILED);
            }

          }

        }
        catch (Throwable th)
        {
          // This catches anything thrown, including an exception raised by a listener during the
          // CONNECTED notification. Such a failure in AdministratorManager therefore becomes
          // CONNECTION_FAILED, which in turn tears that manager down.
          synchronized (this) {
            this.error = th;
            changeState(ConnectionState.CONNECTION_FAILED);

            this.version = -1;
          }
        }
      }
      synchronized (this) {
        localStop = this.stop;
      }
    } }

  /**
   * Every caller already holds the lock, so listeners run on the calling thread while it is held.
   * A slow listener blocks the getters, and an exception from a listener propagates to the caller.
   */
  private void changeState(ConnectionState newState) {
    this.state = newState;
    for (IConnectionListener listener : this.listeners)
      listener.connectionStateChanged(newState);
  }

  private class ConnectionTester extends Thread
  {
    public ConnectionTester()
    {
      super("SystemDatabaseConnectionTester");
    }

    @Override
    public void run()
    {
      SystemDatabaseConnectionTester.this.testConnection();
    }
  }

  /**
   * The list is unsynchronized and read by the tester thread, so listeners are added before start,
   * as SystemDatabase does. A duplicate registration is rejected only when assertions are enabled.
   */
  public void addConnectionListener(IConnectionListener listener)
  {
    assert (listener != null) : "Parameter listener must not be null";
    assert (!this.listeners.contains(listener)) : "Listener must not be registered";
    this.listeners.add(listener);
  }

  /**
   * A thread can be started only once, so a second call throws IllegalThreadStateException.
   */
  public void start()
  {
    this.tester.start();
  }
}
