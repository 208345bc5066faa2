/*
 * Tells the REST engine which workflow resource classes to register for a given context. A system
 * context gets none, and every other context gets the same eight resources: process-start and
 * web-startable lists, task list, single task, locations, documents, and task and case statistics.
 */
package ch.veltavan.ivy.workflow.rest;

import ch.veltavan.ivy.engine.rest.service.Context;
import ch.veltavan.ivy.engine.rest.service.RestResourcesProvider;
import ch.veltavan.ivy.workflow.rest.caze.stats.CaseStatsResource;
import ch.veltavan.ivy.workflow.rest.document.DocumentResource;
import ch.veltavan.ivy.workflow.rest.processstart.ProcessStartListResource;
import ch.veltavan.ivy.workflow.rest.processstart.WebStartableListResource;
import ch.veltavan.ivy.workflow.rest.task.TaskListResource;
import ch.veltavan.ivy.workflow.rest.task.TaskResource;
import ch.veltavan.ivy.workflow.rest.task.location.LocationListResource;
import ch.veltavan.ivy.workflow.rest.task.stats.TaskStatsResource;

import java.util.Set;

public class WorkflowRestResourcesProvider implements RestResourcesProvider {

  @Override
  public Set<Class<?>> securityContext(Context context) {
    // A system context returns an empty set, so none of the workflow endpoints are exposed in it.
    if (context.isSystemContext()) {
      return Set.of();
    }
    return Set.of(
            ProcessStartListResource.class,
            WebStartableListResource.class,
            TaskListResource.class,
            TaskResource.class,
            LocationListResource.class,
            DocumentResource.class,
            TaskStatsResource.class,
            CaseStatsResource.class);
  }
}
