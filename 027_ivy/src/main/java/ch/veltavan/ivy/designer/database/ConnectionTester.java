/*
 * Runs database connection tests on one background thread that the constructor starts. Under the
 * object's monitor the thread waits for runTest. It then collects either the one requested
 * configuration or every external configuration as ConnectionTest objects. It runs them outside
 * the lock and checks stop before each one. Listeners hear of each state change. UI code registers
 * configurations with initializeConnectionTest, requests runs with triggerTest, and must call stop
 * to end the thread.
 */
package ch.veltavan.ivy.designer.database;

import ch.veltavan.ivy.database.IDatabaseConfiguration;
import ch.veltavan.ivy.database.IDatabaseConfigurationContainer;
import ch.veltavan.ivy.database.IDatabaseDefaultConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConnectionTester
{
  private final IDatabaseConfigurationContainer configurations;
  /**
   * Guarded by the monitor; the thread reads it at every wait and before each test.
   */
  private boolean stop = false;
  /**
   * Starts true, so the thread makes one full pass right after it starts, without a trigger.
   */
  private boolean runTest = true;

  /**
   * Entries are added only by initializeConnectionTest; getConnectionTest reads from here.
   */
  private final Map<IDatabaseConfiguration, ConnectionTest> connections = new HashMap<>();
  private final List<IConnectionTestListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * Set by triggerTest(configuration) to test a single configuration; null means test all of them.
   */
  private IDatabaseConfiguration connectionToTest;

  public ConnectionTester(IDatabaseConfigurationContainer configurations)
  {
    this.configurations = configurations;
    new Thread(this::test, "Database connection test thread").start();
  }

  private void test()
  {
    List<ConnectionTest> toTest = new ArrayList<>();
    while (true)
    {
      synchronized (this)
      {
        if (stop)
        {
          return;
        }
        // wait releases the monitor, so triggers and stop can get in while the thread sleeps.
        waitTillReadyToTest();
        // Checked again because the wait may have ended through stop rather than a trigger.
        if (stop)
        {
          return;
        }
        // Reset while the lock is still held, so a trigger that arrives during the run sets it
        // again and causes another pass.
        runTest = false;
        toTest.clear();

        if (connectionToTest == null)
        {
          for (IDatabaseDefaultConfiguration configuration : configurations.getExternalDatabaseConfigurations())
          {
            toTest.add(testConfiguration(configuration));
          }
        }
        else
        {
          toTest.add(testConfiguration(connectionToTest));
          connectionToTest = null;
        }
      }
      // Tests run without the lock, so a slow connection does not block triggerTest, stop or
      // getConnectionTest.
      for (ConnectionTest testToTest : toTest)
      {
        synchronized (this)
        {
          // A test already running is not interrupted; stop takes effect before the next one.
          if (stop)
          {
            return;
          }
        }
        testToTest.test(this);
      }
    }
  }

  /**
   * The caller must hold the monitor; interrupts are ignored and the loop keeps waiting.
   */
  private void waitTillReadyToTest()
  {
    while (!runTest)
    {
      try
      {
        wait();
      }
      catch (InterruptedException ex)
      {
      }
      // check if we should stop
      if (stop)
      {
        return;
      }
    }
  }

  /**
   * A new test, or one whose settings changed, is reported to listeners as UNKNOWN before it is
   * queued.
   */
  private ConnectionTest testConfiguration(IDatabaseConfiguration configuration)
  {
    ConnectionTest test = connections.get(configuration);
    if (test == null)
    {
      test = new ConnectionTest(configuration);
      notifyConnectionTestChanged(test);
    }
    else if (test.hasDatabaseConnectionConfigurationChanged())
    {
      test.setUnknown();
      notifyConnectionTestChanged(test);
    }
    return test;
  }

  private synchronized void triggerTest()
  {
    this.runTest = true;
    this.notifyAll();
  }

  /**
   * Only the latest request is kept: two calls before the thread wakes test only the second
   * configuration, and a pending full pass becomes a single-configuration pass.
   */
  public synchronized void triggerTest(IDatabaseConfiguration configuration)
  {
    connectionToTest = configuration;
    this.runTest = true;
    this.notifyAll();
  }

  public synchronized void stop()
  {
    stop = true;
    notifyAll();
  }

  /**
   * Runs without the lock; the copy-on-write list lets listeners be added or removed from other
   * threads during the loop.
   */
  void notifyConnectionTestChanged(ConnectionTest test)
  {
    for (IConnectionTestListener listener : listeners)
    {
      listener.connectionTestChanged(test);
    }
  }

  public void addConnectionTestListener(IConnectionTestListener listener)
  {
    listeners.add(listener);
  }

  public void removeConnectionTestListener(IConnectionTestListener listener)
  {
    listeners.remove(listener);
  }

  /**
   * Only the first call for a configuration registers it and triggers a full pass; later calls do
   * nothing.
   */
  public synchronized void initializeConnectionTest(IDatabaseConfiguration configuration)
  {
    ConnectionTest connectionTest = getConnectionTest(configuration);
    if (connectionTest == null)
    {
      connectionTest = testConfiguration(configuration);
      connections.put(configuration, connectionTest);
      triggerTest();
    }
  }

  public synchronized ConnectionTest getConnectionTest(IDatabaseConfiguration configuration)
  {
    return connections.get(configuration);
  }
}
