/*
 * Location service bound to one task, which adds, searches and deletes location rows stored as
 * children keyed by the task's id. Each add turns the built location into a TaskLocationData row
 * inside a transaction that first persists the task itself. search hands out a query over the same
 * children. Bulk deletion runs that query and removes each hit within one transaction.
 */
package ch.veltavan.ivy.workflow.internal.location;

import ch.veltavan.api.API;
import ch.veltavan.ivy.location.ILocation;
import ch.veltavan.ivy.location.ILocationService;
import ch.veltavan.ivy.location.LocationBuilder;
import ch.veltavan.ivy.location.LocationQuery;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.TaskLocationData;

public class TaskLocationService implements ILocationService
{
  private final Task task;
  private final PersistentClientObjectChildren<TaskLocationData, ILocation, TaskLocation> taskLocations;

  public TaskLocationService(WorkflowManager workflowManager, Task task)
  {
    this.task = task;
    this.taskLocations = new PersistentClientObjectChildren<>(
            TaskLocation.factory(workflowManager),
            workflowManager.getTaskLocationPersistencyService(),
            task.getId());
  }
  
  @Override
  public ILocation add(LocationBuilder locationBuilder)
  {
    API.checkParameterNotNull(locationBuilder, "locationBuilder");
    ILocation location = locationBuilder.toLocation();
    return taskLocations.tx().executeAndGet(tx -> {
      // Persists the task in the same transaction before the child row that carries its id is
      // created.
      task.makePersistent(tx);
      // Angles are stored in degrees and altitude in meters, matching how TaskLocation.getPosition
      // reads them back.
      TaskLocationData data = new TaskLocationData(null, 
              task.getId(),
              location.getType(),
              location.getNote(),
              location.getName(),
              location.getAddress(),
              location.getPosition().getLatitude().getAngle().inDegrees(),
              location.getPosition().getLongitude().getAngle().inDegrees(),
              location.getPosition().getAltitude().inMeters(), 
              0, 0, 0, 0,
              location.getTimestamp());
      return taskLocations.createChild(tx, data);
    });
  }

  @Override
  public LocationQuery search()
  {
    return new TaskLocationQuery(taskLocations);
  }

  @Override
  public void delete(ILocation location)
  {
    API.checkParameterNotNull(location, "location");
    // Locations of any other implementation are skipped without error, since only TaskLocation
    // carries the row key needed for deletion.
    if (location instanceof TaskLocation)
    {
      taskLocations.deleteChild( ((TaskLocation)location).getKey());
    }
  }

  @Override
  public void deleteAllThatMatch(LocationQuery query)
  {
    API.checkParameterNotNull(query, "query");
    // Runs the query and every deletion inside one transaction of the children collection.
    taskLocations.tx().execute(transaction -> {
      for (ILocation location : query.findAll())
      {
        delete(location);
      }
    });
  }
}
