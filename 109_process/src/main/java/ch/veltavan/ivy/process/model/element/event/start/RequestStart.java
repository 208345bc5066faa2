package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.start.value.Request;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.element.event.start.value.StartCustomField;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.process.model.value.Tags;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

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

  /**
   * @return the link name: the signature name followed by the ivp extension
   */
  default String getLinkName() {
    return getSignature().getName() + RequestPath.Extension.IVP.get();
  }

  /**
   * The link name follows the signature name, so this renames the signature.
   */
  default void setLinkName(String linkName) {
    setSignature(getSignature().setName(StringUtils.removeEnd(linkName, RequestPath.Extension.IVP.get())));
  }

  default boolean isStartByHttpRequestAllowed() {
    return getRequest().isHttpRequestable();
  }

  default void setStartByHttpRequestAllowed(boolean allowed) {
    Request.modify(this, request -> request.isHttpRequestable(allowed));
  }

  default boolean isVisibleOnStartList() {
    return getRequest().isVisibleOnStartList();
  }

  default void setVisibleOnStartList(boolean visible) {
    Request.modify(this, request -> request.isVisibleOnStartList(visible));
  }

  default String getStartName() {
    return getRequest().name();
  }

  default void setStartName(String startName) {
    Request.modify(this, request -> request.name(startName));
  }

  default String getStartDescription() {
    return getRequest().description();
  }

  default void setStartDescription(String startDescription) {
    Request.modify(this, request -> request.description(startDescription));
  }

  default CategoryPath getCategoryPath() {
    return getRequest().category();
  }

  default void setCategoryPath(CategoryPath categoryPath) {
    Request.modify(this, request -> request.category(categoryPath));
  }

  default List<StartCustomField> getCustomFields() {
    return getRequest().customFields();
  }

  default void setCustomFields(List<StartCustomField> customFields) {
    Request.modify(this, request -> request.customFields(customFields));
  }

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
    return Tags.EMPTY.add(Tags.Standard.DEPRECATED).add(Tags.Standard.DEMO);
  }

}
