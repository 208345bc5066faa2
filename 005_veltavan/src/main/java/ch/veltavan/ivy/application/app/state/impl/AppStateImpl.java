/*
 * Reads and writes one application's release and activity state through its ApplicationData. After
 * each accepted change it writes the updated data back and fires an AppChangedEvent. Release moves
 * are checked by transitionTo, which also answers canChangeTo; a rejected move does nothing and
 * raises no error. release demotes the previously released app of the same name, and archive
 * deactivates the app and stops its resources. operationState is not stored but worked out on each
 * call from project errors and in-progress project operations.
 */
package ch.veltavan.ivy.application.app.state.impl;

import static ch.veltavan.ivy.application.app.state.ActivityState.ACTIVE;
import static ch.veltavan.ivy.application.app.state.ActivityState.INACTIVE;
import static ch.veltavan.ivy.application.app.state.OperationState.FAILED;
import static ch.veltavan.ivy.application.app.state.OperationState.STARTED;
import static ch.veltavan.ivy.application.app.state.OperationState.STARTING;
import static ch.veltavan.ivy.application.app.state.OperationState.STOPPED;
import static ch.veltavan.ivy.application.app.state.OperationState.STOPPING;
import static ch.veltavan.ivy.application.app.state.ReleaseState.ARCHIVED;
import static ch.veltavan.ivy.application.app.state.ReleaseState.CREATED;
import static ch.veltavan.ivy.application.app.state.ReleaseState.DEPRECATED;
import static ch.veltavan.ivy.application.app.state.ReleaseState.PREPARED;
import static ch.veltavan.ivy.application.app.state.ReleaseState.RELEASED;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.app.event.AppEvents;
import ch.veltavan.ivy.application.app.impl.ApplicationImpl;
import ch.veltavan.ivy.application.app.state.ActivityState;
import ch.veltavan.ivy.application.app.state.AppState;
import ch.veltavan.ivy.application.app.state.CasesCounter;
import ch.veltavan.ivy.application.app.state.OperationState;
import ch.veltavan.ivy.application.app.state.ReleaseState;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.project.impl.ProjectImpl;
import ch.veltavan.ivy.application.project.service.impl.ProjectServiceManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

public class AppStateImpl implements AppState
{

  private final ApplicationImpl app;

  public AppStateImpl(ApplicationImpl app)
  {
    this.app = app;
  }

  @Override
  public ReleaseState releaseState()
  {
    // Returns null if the stored integer matches no ReleaseState constant.
    return ReleaseState.valueOf(app.object().getData().getReleaseState());
  }

  @Override
  public Date releaseTimestamp()
  {
    return app.object().getData().getReleaseTimestamp();
  }

  @Override
  public void prepare()
  {
    moveTo(PREPARED);
  }

  @Override
  public String errorMessage()
  {
    // Joins the non-empty messages of all projects; for example, projects reporting "a", null and
    // "b" give "a, b".
    var error = app.projects().all()
            .map(project -> project.state().errorMessage())
            .filter(msg -> msg != null && !msg.isEmpty())
            .collect(Collectors.joining(", "));
    if (error.isEmpty())
    {
      return null;
    }
    return error;
  }

  @Override
  public void release()
  {
    ApplicationData data = app.object().getData();
    if (!transitionTo(data, ReleaseState.RELEASED))
    {
      return;
    }
    // Looked up before this app's state is written; transitionTo rejects RELEASED as a source, so
    // this app is not yet the released one.
    Application oldApp = ApplicationRepository.instance().findReleasedByName(app.name());
    // The timestamp is set only here, so releaseTimestamp reflects the most recent release.
    data = data.setReleaseState(RELEASED.intValue()).setReleaseTimestamp(new Date());
    app.object().writeData(data);
    changed();

    // the previously released app is kept as deprecated while it still has open cases
    if (oldApp != null)
    {
      // openOf returns 0 when no counter is registered, so the old app is then archived rather
      // than deprecated.
      if (CasesCounter.openOf(oldApp) > 0)
      {
        oldApp.state().deprecate();
      }
      else
      {
        oldApp.state().archive();
      }
    }
    app.config().reload();
  }

  @Override
  public void deprecate()
  {
    moveTo(DEPRECATED);
  }

  @Override
  public void archive()
  {
    // The steps after moveTo run even when the move is rejected, for example from CREATED. The
    // cast assumes every project is a ProjectImpl; any other type would throw ClassCastException.
    moveTo(ARCHIVED);
    deactivate();
    app.projects().all()
      .map(ProjectImpl.class::cast)
      .forEach(ProjectImpl::clearDependencyInjectedObjects);

    app.projects().models().forEach(IResourceDataModelProviderManager.instance()::stopAllFor);
    app.config().stop();
  }

  /**
   * Shared by prepare, deprecate and archive. release repeats these steps itself because it also
   * sets the timestamp.
   */
  private void moveTo(ReleaseState target)
  {
    ApplicationData data = app.object().getData();
    if (!transitionTo(data, target))
    {
      return;
    }
    data = data.setReleaseState(target.intValue());
    app.object().writeData(data);
    changed();
  }

  @Override
  public ActivityState activityState()
  {
    return ActivityState.valueOf(app.object().getData().getState());
  }

  @Override
  public OperationState operationState()
  {
    // An error in any project makes the state FAILED, whatever the activity state is.
    String error = errorMessage();
    if (error != null && !error.isEmpty())
    {
      return FAILED;
    }

    boolean inProgress = app.projects().all()
            .anyMatch(project -> ProjectServiceManager.instance().getOrCreate(project).isOperationInProgress());

    // Throws NullPointerException if activityState() is null because the stored code is unknown.
    return switch (activityState())
    {
      case INACTIVE -> inProgress ? STOPPING : STOPPED;
      case ACTIVE -> inProgress ? STARTING : STARTED;
    };
  }

  @Override
  public void activate()
  {
    ApplicationData data = app.object().getData();
    int state = data.getState();
    // A repeated call finds the state already ACTIVE, so it writes nothing and fires no event;
    // deactivate works the same way.
    if (state == ActivityState.INACTIVE.intValue())
    {
      app.object().writeData(data.setState(ActivityState.ACTIVE.intValue()));
      changed();
    }
  }

  private void changed()
  {
    // The event carries only the application key.
    AppEvents.notify(new AppEvents.AppChangedEvent(app.key()));
  }

  @Override
  public void deactivate()
  {
    ApplicationData data = app.object().getData();
    int state = data.getState();
    if (state == ActivityState.ACTIVE.intValue())
    {
      app.object().writeData(data.setState(ActivityState.INACTIVE.intValue()));
      changed();
    }
  }

  @Override
  public boolean canChangeTo(ReleaseState targetReleaseState)
  {
    return transitionTo(app.object().getData(), targetReleaseState);
  }

  @Override
  public boolean canChangeTo(ActivityState targetActivityState)
  {
    var currentState = activityState();
    return switch (targetActivityState)
    {
      case INACTIVE -> currentState == ACTIVE;
      // An archived app cannot be activated, even when it is inactive.
      case ACTIVE -> currentState == INACTIVE && releaseState() != ARCHIVED;
    };
  }

  private boolean transitionTo(ApplicationData data, ReleaseState to)
  {
    return switch (to)
    {
      // No state can move back to CREATED.
      case CREATED -> false;
      case PREPARED -> is(data, CREATED);
      // RELEASED is not a valid source, so calling release() on an app that is already released
      // returns early and leaves the timestamp unchanged.
      case RELEASED -> is(data, CREATED, PREPARED, DEPRECATED, ARCHIVED);
      case DEPRECATED -> is(data, RELEASED, ARCHIVED);
      case ARCHIVED -> is(data, RELEASED, DEPRECATED);
    };
  }

  private boolean is(ApplicationData data, ReleaseState... states)
  {
    // If the stored code is unknown, from is null and no candidate matches, so every transition is
    // refused.
    ReleaseState from = ReleaseState.valueOf(data.getReleaseState());
    return Arrays.stream(states).anyMatch(candidate -> candidate == from);
  }
}
