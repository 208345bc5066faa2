/*
 * Reads the process data saved for a task switch event from its "StartTaskData" binary field.
 * Classes are resolved through the class loader of the process model version of the event's task
 * element. Unlike ProcessDataReader it always returns a ProcessData, empty when there is nothing
 * to read.
 */
package ch.veltavan.ivy.workflow.internal.process.data;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.workflow.internal.TaskSwitchEvent;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;

public class StartProcessDataReader {
  private static final Logger LOGGER = Logger.getPackageLogger(StartProcessDataReader.class);
  
  private final TaskSwitchEvent taskSwitchEvent;
  private final IPersistentTransaction tx;
  private final WorkflowManager manager;
  
  public StartProcessDataReader(TaskSwitchEvent taskSwitchEvent, IPersistentTransaction tx) {
    this.taskSwitchEvent = taskSwitchEvent;
    // A null event is allowed: the manager is then null too, and read never touches it.
    this.manager = getManager(taskSwitchEvent);
    this.tx = tx;
  }

  public ProcessData read() {
    if (LOGGER.isDebugEnabled() && taskSwitchEvent != null) {
      LOGGER.debug("Read start process data of task switch event={0}", taskSwitchEvent.getId());
    }
    ProcessData processData = new ProcessData();
    // Without an event, or without a stored stream, the fresh empty ProcessData is returned as is.
    if (taskSwitchEvent != null) {
      try (InputStream is = readLongBinaryField()) {
        if (is != null) {
          processData.deserialize(is, getClassLoader());
        }
      } catch (IOException ex) {
        throw new PersistencyException("Could not read start process data", ex);
      }
    }
    return processData;
  }

  private static WorkflowManager getManager(TaskSwitchEvent taskSwitchEvent) {
    if (taskSwitchEvent == null) {
      return null;
    }
    // Follows the event to its task element's process model version and workflow context to reach
    // the manager.
    return taskSwitchEvent.getTaskElement().getProcessModelVersion().getWorkflowContext().getWorkflowManager();
  }

  private InputStream readLongBinaryField() {
    return manager.getStartTaskDataPersistencyService()
        .readLongBinaryField(tx, taskSwitchEvent.getId(), "StartTaskData");
  }

  private ClassLoader getClassLoader() {
    return manager.getClassLoader(taskSwitchEvent.getTaskElement().getProcessModelVersion());
  }
  
}
