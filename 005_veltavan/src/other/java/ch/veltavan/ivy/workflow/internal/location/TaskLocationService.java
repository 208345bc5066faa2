/*
 * Implements the location service for a single task. add copies a builder's location into a new
 * TaskLocationData row inside a transaction. search returns a TaskLocationQuery over the same
 * children collection, and delete and deleteAllThatMatch remove rows by key. The children
 * collection is created once, with the task id given at construction, and all four methods share
 * it.
 */
package ch.veltavan.ivy.workflow.internal.location;

import ch.veltavan.api.API;
import ch.veltavan.ivy.location.ILocation;
import ch.veltavan.ivy.location.ILocationService;
import ch.veltavan.ivy.location.LocationBuilder;
import ch.veltavan.ivy.location.LocationQuery;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.TaskLocationData;

public class TaskLocationService implements ILocationService {

  private final Task task;
  /**
   * Built with the task id as parent, so children created or deleted here are tied to this task.
   */
  private final PersistentClientObjectChildren<TaskLocationData, ILocation, TaskLocation> taskLocations;

  public TaskLocationService(
          WorkflowManager workflowManager,
          Task task) {
    this.task = task;
    this.taskLocations = new PersistentClientObjectChildren<>(TaskLocation.factory(workflowManager),
            workflowManager.getTaskLocationPersistencyService(),
            task.getId());
  }

  @Override
  public ILocation add(LocationBuilder locationBuilder) {
    API.checkParameterNotNull(locationBuilder, "locationBuilder");
    var location = locationBuilder.toLocation();
    // makePersistent runs first, inside the same transaction, so the task is stored before the
    // child row carrying its id is created.
    return taskLocations.tx().executeAndGet(tx -> {
      task.makePersistent(tx);
      // The id is null, so createChild leaves the key to the store; latitude and longitude go in
      // as degrees and altitude as meters, the units TaskLocation.getPosition reads back.
      var data = new TaskLocationData(
            null,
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
  public LocationQuery search() {
    return new TaskLocationQuery(this.taskLocations);
  }

  @Override
  public void delete(ILocation location) {
    API.checkParameterNotNull(location, "location");
    // A location that isn't a TaskLocation, such as one built but never added, is silently ignored
    // rather than rejected.
    if (location instanceof TaskLocation) {
      taskLocations.deleteChild(((TaskLocation)location).getKey());
    }
  }

  @Override
  public void deleteAllThatMatch(LocationQuery query) {
    API.checkParameterNotNull(query, "query");
    // The query is evaluated and each match deleted inside one transaction on the children
    // collection; each match goes through delete, so results of other types are skipped.
    taskLocations.tx().execute(transaction -> {
      for (var location : query.findAll()) {
        delete(location);
      }
    });
  }
}
