/*
 * Binds the name and description rows of one task, keyed by the task id and the task language
 * column. Each field accessor is annotated with the matching read or write permission expression
 * and runs its data access inside a Secure created for this task, returning that result. The base
 * class calls these accessors for every read, write and seeding of a new language row.
 */
package ch.veltavan.ivy.workflow.internal.localized.db;

import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.data.TaskLocalizedData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskLocalizedData;

import java.util.function.Supplier;

public class TaskNamesAndDescriptions extends AbstractDbNamesAndDescriptions<TaskLocalizedData>
{
  private final Task task;

  public TaskNamesAndDescriptions(Task task)
  {
    super(task.getWorkflowContext(),
            task.getId(),
            TaskLocalizedData.class,
            DbTaskLocalizedData.COLUMN_LANGUAGE_ID);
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
    // The cast fixes the method reference's target type as Supplier<String> for exec.
    return new Secure(task){}.exec((Supplier<String>) data::getName);
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskWriteName PERMISSION OR OWNS TaskWriteName@SYSTEM PERMISSION")
  TaskLocalizedData setName(TaskLocalizedData data, String name)
  {
    // Returns what exec yields for the setter lambda; that object becomes the row the base class
    // writes.
    return new Secure(task){}.exec(() -> data.setName(name));
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadDescription PERMISSION OR OWNS TaskReadDescription@SYSTEM PERMISSION")
  String getDescription(TaskLocalizedData data)
  {
    // Same pattern as getName, annotated with the description read permission.
    return new Secure(task){}.exec((Supplier<String>) data::getDescription);
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskWriteDescription PERMISSION OR OWNS TaskWriteDescription@SYSTEM PERMISSION")
  TaskLocalizedData setDescription(TaskLocalizedData data, String description)
  {
    return new Secure(task){}.exec(() -> data.setDescription(description));
  }

}
