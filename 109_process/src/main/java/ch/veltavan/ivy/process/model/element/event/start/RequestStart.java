package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.start.value.Request;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.value.Tags;

import java.util.List;

/**
 * A {@link StartEvent} which is targeted with a request path ending in the ivp extension.
 */
public interface RequestStart extends CallableStartEventMapping, ExceptionCaller, SingleTaskCreator, ProtectedStart, Tagable {

  /**
   * Returns <code>true</code>, if the request start is triggerable.
   * 
   * @return the triggerable attribute
   */
  boolean isTriggerable();

  /**
   * Should the request start be triggerable.
   * 
   * @param triggerable
   * 
   * @see #isTriggerable()
   */
  void setTriggerable(boolean triggerable);

  /**
   * Return <code>true</code>, if the task is persisted on creation.
   * 
   * @return the value of the taskOnCreationPersistent attribute.
   */
  boolean isTaskOnCreationPersistent();

  /**
   * Set <code>true</code> if the task is persisted on creation.
   * 
   * @param taskOnCreationPersistent
   * 
   * @see #isTaskOnCreationPersistent()
   */
  void setTaskOnCreationPersistent(boolean taskOnCreationPersistent);

  /**
   * @return request information of the start
   */
  Request getRequest();

  /**
   * @param request
   */
  void setRequest(Request request);

  @Override
  default RequestPath getRequestPath() {
    // The link name is the signature name followed by the ivp extension, e.g. signature "start"
    // gives "start" plus RequestPath.Extension.IVP. Renaming the signature therefore changes the
    // process relative path.
    return RequestPath.create()
            .forElement(getPid())
            .withLinkName(getSignature().getName() + RequestPath.Extension.IVP.get())
            .withProcessName(getRootProcess().getFullQualifiedName())
            .toProcessRelativePath();
  }

  @Override
  default List<ExceptionConfig> getExceptionConfigs() {
    // The permission exception comes first, then the task expiry exception. List.of throws
    // NullPointerException if either is null.
    return List.of(getRequiredPermissions().exception(), getTaskConfig().expiryException());
  }

  @Override
  default Tags getPredefinedTags() {
    // Fixed tags, the same for every request start.
    return Tags.EMPTY.add("deprecated").add("demo");
  }

}
