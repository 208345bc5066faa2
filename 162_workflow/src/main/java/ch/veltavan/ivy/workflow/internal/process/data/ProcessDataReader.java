/*
 * Loads the saved process data of one task from its "TaskData" binary field within the given
 * transaction. It deserializes the data with the class loader of the task's process model version.
 */
package ch.veltavan.ivy.workflow.internal.process.data;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public class ProcessDataReader {
  private static final Logger LOGGER = Logger.getPackageLogger(ProcessDataReader.class);
  
  private final Task task;
  private final IPersistentTransaction tx;
  private final WorkflowManager manager;
  
  public ProcessDataReader(Task task, IPersistentTransaction tx) {
    this.task = task;
    // The workflow manager is taken once from the task and supplies both the persistence service
    // and the class loader.
    this.manager = task.getWorkflowManager();
    this.tx = tx;
  }

  public Optional<ProcessData> read() {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Read process data of task={0}", task.getId());
    }
    try (InputStream is = readLongBinaryField()) {
      // A null stream means nothing is stored, which gives an empty Optional; try-with-resources
      // skips closing a null resource.
      if (is != null) {
        ProcessData processData = new ProcessData();
        processData.deserialize(is, getClassLoader());
        return Optional.of(processData);
      }
    } catch (IOException ex) {
      throw new PersistencyException("Could not read process data", ex);
    }
    return Optional.empty();
  }

  private InputStream readLongBinaryField() {
    return manager.getTaskDataPersistencyService()
        .readLongBinaryField(tx, task.getId(), "TaskData");
  }

  private ClassLoader getClassLoader() {
    return manager.getClassLoader(task.getProcessModelVersion());
  }
  
}
