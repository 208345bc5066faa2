/*
 * Exposes one stored task location row as a read-only ILocation. Every getter reads the current
 * data record through getData() from the persistent-object base class. That base class gets the
 * workflow manager's persistency service and a handle. Instances are built only through the
 * provider returned by factory, which the children collection in TaskLocationService uses to turn
 * handles into objects.
 */
package ch.veltavan.ivy.workflow.internal.location;

import ch.veltavan.ivy.location.GeoPosition;
import ch.veltavan.ivy.location.ILocation;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.TaskLocationData;

import java.util.Date;

public class TaskLocation extends PersistentClientObjectWithLongKey<TaskLocationData> implements ILocation {

  /**
   * The lambda captures the workflow manager, so the generic children collection can build a
   * TaskLocation from a handle without knowing the manager.
   */
  public static IPersistentClientObjectProvider<TaskLocationData, TaskLocation> factory(WorkflowManager workflowManager) {
    return handle -> new TaskLocation(workflowManager, handle);
  }

  private TaskLocation(WorkflowManager workflowManager, IPersistentObjectHandle<TaskLocationData> handle) {
    super(workflowManager.getPersistencyService(), TaskLocationData.class, handle);
  }

  @Override
  public GeoPosition getPosition() {
    // Reads the record once, so all three coordinates come from the same data; latitude and
    // longitude are read as degrees and altitude as meters, the units TaskLocationService.add
    // stores.
    var data = getData();
    return GeoPosition.inDegreesAndMeters(
            data.getLatitude().doubleValue(),
            data.getLongitude().doubleValue(),
            data.getAltitude().doubleValue());
  }

  @Override
  public String getName() {
    return getData().getName();
  }

  @Override
  public String getAddress() {
    return getData().getAddress();
  }

  @Override
  public String getNote() {
    return getData().getNote();
  }

  @Override
  public String getType() {
    return getData().getType();
  }

  /**
   * The value comes from the stored location timestamp, which add copies from the builder's
   * location.
   */
  @Override
  public Date getTimestamp() {
    return getData().getLocationTimestamp();
  }
}
