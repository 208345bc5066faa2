package ch.veltavan.ivy.workflow.internal.localized.db;

import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.data.TaskLocalizedData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskLocalizedData;

/**
 * Localized names and descriptions of one task. Each read or write runs under Secure bound to that
 * task. It needs the named permission on the session, or the same permission at SYSTEM.
 */
public class TaskNamesAndDescriptions extends AbstractDbNamesAndDescriptions<TaskLocalizedData>
{
  private final Task task;

  public TaskNamesAndDescriptions(Task task)
  {
    // The task id is the parent id of the rows, and the language id column selects the row for a
    // locale.
    super(task.getWorkflowContext(), task.getId(), TaskLocalizedData.class, DbTaskLocalizedData.COLUMN_LANGUAGE_ID);
    this.task = task;
  }

  @Override
  TaskLocalizedData newData(long id, long parentId, long languageId, String name, String description)
  {
    return new TaskLocalizedData(id, parentId, languageId, name, description);
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadName PERMISSION OR OWNS TaskReadName@SYSTEM PERMISSION")
  String getName(TaskLocalizedData data)
  {
    return new Secure(task) {}.exec(data::getName);
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskWriteName PERMISSION OR OWNS TaskWriteName@SYSTEM PERMISSION")
  TaskLocalizedData setName(TaskLocalizedData data, String name)
  {
    // Returns the data as returned by setName, under the TaskWriteName check.
    return new Secure(task) {}.exec(() -> data.setName(name));
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadDescription PERMISSION OR OWNS TaskReadDescription@SYSTEM PERMISSION")
  String getDescription(TaskLocalizedData data)
  {
    return new Secure(task) {}.exec(data::getDescription);
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskWriteDescription PERMISSION OR OWNS TaskWriteDescription@SYSTEM PERMISSION")
  TaskLocalizedData setDescription(TaskLocalizedData data, String description)
  {
    // Returns the data as returned by setDescription, under the TaskWriteDescription check.
    return new Secure(task) {}.exec(() -> data.setDescription(description));
  }

}
