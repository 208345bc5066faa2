/*
 * Test server that creates the system database before the inherited start and drops it again after
 * the inherited stop. It also leaves the system application manager out of the extra lifecycle
 * managers it runs. A failed start propagates to the caller, but stop swallows failures from both
 * of its steps.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.db.jdbc.DatabaseServer;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.lifecycle.ILifecycle;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Singleton;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The Ivy Test Server.
 * It sets up and destroys a complete Ivy Server environment:
 *  * on startup: the system database 
 *  * on shutdown: the system database 
 */
@Singleton
public class TstServer extends Server
{
  @Override
  public void start(IProgressMonitor progressMonitor) throws Exception
  {
    progressMonitor = EclipseUtil.ensureProgressMonitor(progressMonitor);
    // Two units of work: the inherited start gets a one-unit sub-monitor, and database creation is
    // given the monitor itself.
    progressMonitor.beginTask("Starting test server", 2);
    try
    {
      // The database is created first, so the system database exists by the time the inherited
      // start runs.
      EclipseEmbeddedServer.createSystemDatabase(progressMonitor, getSystemDatabaseConnectionConfiguration(), true);
      super.start(MonitorUtil.newSub(progressMonitor, 1));
    }
    finally
    {
      progressMonitor.done();
    }
  }

  @Override
  public void stop(IProgressMonitor progressMonitor)
  {
    progressMonitor = EclipseUtil.ensureProgressMonitor(progressMonitor);
    try
    {
      // Any failure while stopping is swallowed so that the database drop below still runs.
      super.stop(progressMonitor);
    }
    catch (Exception e)
    {
      //nop;
    }
    
    try
    {
      // The database is dropped by a fixed name, and a failed drop is ignored.
      DatabaseServer.createInstance(getSystemDatabaseConnectionConfiguration()).dropDatabase("AxonIvySystemDatabase");
    }
    catch (SQLException e)
    {
      //ignore exception because we can not delete the database.
    }
  }
  
  @Override
  protected List<ILifecycle> getAdditionalManagers()
  {
    // The inherited list is copied into an ArrayList, so the removal below works on the copy.
    List<ILifecycle> additionalManagers = new ArrayList<>(super.getAdditionalManagers());
    // This drops the inherited system application manager, so the test server never deploys the
    // system application. If the list does not contain it, nothing changes.
    additionalManagers.remove(systemAppManager);
    // Callers get a read-only view of the copy.
    return Collections.unmodifiableList(additionalManagers);
  }
}
