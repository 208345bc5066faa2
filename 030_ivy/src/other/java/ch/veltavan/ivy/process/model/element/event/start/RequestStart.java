/*
 * Request-started process entry that combines input mapping, exception calling, single task
 * creation, start permissions and tags. On top of these it carries boolean flags for being
 * triggerable, allowing starts by HTTP request, persisting the task on creation and showing on the
 * start list. It also holds a start name, description, link name, category path and a list of
 * custom fields, each exposed as a plain getter and setter pair.
 */
package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.start.value.StartCustomField;
import ch.veltavan.ivy.workflow.category.CategoryPath;

import java.util.List;

public interface RequestStart extends
        CallableStartEventMapping,
        ExceptionCaller,
        SingleTaskCreator,
        ProtectedStart,
        Tagable
{
  boolean isTriggerable();

  void setTriggerable(boolean triggerable);

  boolean isStartByHttpRequestAllowed();

  void setStartByHttpRequestAllowed(boolean startByHttpRequestAllowed);

  boolean isTaskOnCreationPersistent();

  void setTaskOnCreationPersistent(boolean persistent);

  String getStartName();

  void setStartName(String startName);

  String getStartDescription();

  void setStartDescription(String startDescription);

  CategoryPath getCategoryPath();

  void setCategoryPath(CategoryPath categoryPath);

  List<StartCustomField> getCustomFields();

  void setCustomFields(List<StartCustomField> customFields);

  boolean isVisibleOnStartList();

  void setVisibleOnStartList(boolean visibleOnStartList);

  public String getLinkName();

  public void setLinkName(String linkName);
}
