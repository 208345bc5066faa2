/*
 * Drives an application through release, deactivation and activation during deployment. release()
 * marks the application released when it is not yet. deactivate() requests a stop and waits while
 * it is stopping. activate() requests a start, waits up to five minutes, and fails unless the
 * application reaches STARTED. The state is re-read from app.state() at each check, so the polling
 * sees live values.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.state.ActivityState;
import ch.veltavan.ivy.application.app.state.OperationState;
import ch.veltavan.ivy.application.app.state.ReleaseState;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.util.concurrent.Poll;

import java.util.concurrent.TimeUnit;

public class AppStateHandler
{
  private final DeployLog log;
  private final Application app;

  public AppStateHandler(DeployLog log, Application app)
  {
    this.log = log;
    this.app = app;
  }

  public void release()
  {
    if (app.state().releaseState() != ReleaseState.RELEASED)
    {
      log.info("Release application '"+app.key()+"'");
      app.state().release();
    }
  }

  public void deactivate() throws Exception
  {
    // An application that is already stopped or failed is not running, so no deactivation is
    // requested.
    if (app.state().operationState() == OperationState.STOPPED)
    {
      return;
    }
    if (app.state().operationState() == OperationState.FAILED)
    {
      return;
    }
    log.info("Deactivate application '"+app.key()+"'");
    app.state().deactivate();
    // The wait ends as soon as the application leaves STOPPING. Only STOPPED counts as success, so
    // FAILED, or still STOPPING when the poll gives up, throws.
    Poll.await().untilOrTimeout(() -> app.state().operationState() != OperationState.STOPPING);
    if (app.state().operationState() == OperationState.STOPPED)
    {
      return;
    }
    throw new RuntimeException("Deactivation of application '"+app.key()+"' failed.");
  }

  public void activate() throws Exception
  {
    // Only INACTIVE applications are activated; any other activity state is left unchanged.
    if (app.state().activityState() != ActivityState.INACTIVE)
    {
      return;
    }
    log.info("Activate application '"+app.key()+"'");
    app.state().activate();
    waitForActivation();
  }

  private void waitForActivation() throws Exception
  {
    log.info("Wait until application reach state '"+OperationState.STARTED+"'");
    waitUntilAppHaveLeftStateActivating();
    // If the application is still STARTING after five minutes, this check throws because the state
    // is not STARTED.
    checkAppHaveReachedStateActive();
    log.info("Application has reached state '"+OperationState.STARTED+"'");
  }

  private void waitUntilAppHaveLeftStateActivating() throws Exception
  {
    Poll.await().withTimeout(5, TimeUnit.MINUTES)
      .untilOrTimeout(() -> app.state().operationState() != OperationState.STARTING);
  }

  private void checkAppHaveReachedStateActive()
  {
    var state = app.state().operationState();
    if (state == OperationState.STARTED)
    {
      return;
    }
    var text = app.key()+" is in state '"+state+"'";
    if (state == OperationState.FAILED)
    {
      // A FAILED application adds its error message to the exception text.
      text += " error '"+app.state().errorMessage()+"'";
    }
    throw new RuntimeException("Application has not reached state '"+OperationState.STARTED+"': "+text);
  }

}
