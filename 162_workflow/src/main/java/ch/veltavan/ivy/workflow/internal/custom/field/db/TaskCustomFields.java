/*
 * Gives a task its custom fields by handing AbstractCustomFields four repositories and answering
 * the parent operations for the wrapped task. The repositories are static and shared by every
 * instance, as each holds only its metadata. The parts specific to a task are the id used as the
 * child-row key, the lock, the modification update, the persistency service and the meta provider.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.db;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.workflow.custom.field.ICustomNumberField;
import ch.veltavan.ivy.workflow.custom.field.ICustomStringField;
import ch.veltavan.ivy.workflow.custom.field.ICustomTimestampField;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.custom.field.IMetaProvider;
import ch.veltavan.ivy.workflow.internal.data.TaskCustomNumberFieldData;
import ch.veltavan.ivy.workflow.internal.data.TaskCustomStringFieldData;
import ch.veltavan.ivy.workflow.internal.data.TaskCustomTextFieldData;
import ch.veltavan.ivy.workflow.internal.data.TaskCustomTimestampFieldData;
import ch.veltavan.ivy.workflow.internal.data.TaskData;

import java.util.Date;

public class TaskCustomFields extends AbstractCustomFields
{
  private final Task task;

  private static final CustomFieldRepository<String, TaskCustomStringFieldData, ICustomStringField> STRING_REPOSITORY =
          new CustomFieldRepository<>(CustomFieldMetaData.TASK_STRING);

  private static final CustomFieldRepository<String, TaskCustomTextFieldData, ICustomStringField> TEXT_REPOSITORY =
          new CustomFieldRepository<>(CustomFieldMetaData.TASK_TEXT);

  private static final CustomFieldRepository<Number, TaskCustomNumberFieldData, ICustomNumberField> NUMBER_REPOSITORY =
          new CustomFieldRepository<>(CustomFieldMetaData.TASK_NUMBER);

  private static final CustomFieldRepository<Date, TaskCustomTimestampFieldData, ICustomTimestampField> TIMESTAMP_REPOSITORY =
      new CustomFieldRepository<>(CustomFieldMetaData.TASK_TIMESTAMP);

  public TaskCustomFields(Task task)
  {
    super(STRING_REPOSITORY, TEXT_REPOSITORY, NUMBER_REPOSITORY, TIMESTAMP_REPOSITORY);
    this.task = task;
  }

  @Override
  public long id()
  {
    // The task id is the parent key that the repositories pass to readAll.
    return task.getId();
  }

  @Override
  public void lock(IPersistentTransaction tx)
  {
    // The lock is taken through the task's case with getAndLockData, not on the task itself.
    task.getCase().getAndLockData(tx);
  }

  @Override
  public void updateModifiedTimestamp(IPersistentTransaction tx)
  {
    // Reads the task data and writes it back without changing any field, so any update of a
    // modified timestamp has to come from writeData itself.
    TaskData data = task.getData(tx);
    task.writeData(tx, data);
  }

  @Override
  public ISystemDatabasePersistencyService getPersistencyService()
  {
    return task.getWorkflowManager().getPersistencyService();
  }

  @Override
  public IMetaProvider getMetaProvider()
  {
    return IMetaProvider.forTask(task);
  }
}
