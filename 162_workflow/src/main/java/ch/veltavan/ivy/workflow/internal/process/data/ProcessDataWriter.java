/*
 * Stores a task's process data: it serializes the ProcessData and writes the bytes into the
 * "TaskData" binary field keyed by the task id, inside the caller's transaction.
 */
package ch.veltavan.ivy.workflow.internal.process.data;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.data.TaskDataData;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;

public class ProcessDataWriter {
  private static final Logger LOGGER = Logger.getPackageLogger(ProcessDataReader.class);

  private final Task task;
  private final ProcessData processData;
  private final IPersistentTransaction tx;

  public ProcessDataWriter(Task task, ProcessData processData, IPersistentTransaction tx) {
    this.task = task;
    this.processData = processData;
    this.tx = tx;
  }

  public void write() {

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Write process data of task {0} with state {1}", task.getId(), task.getState());
    }

    try (InputStream is = processData.serialize()) {
      IClassPersistencyService<TaskDataData> persistService = getTaskDataPersistencyService();
      IPersistentObjectHandle<TaskDataData> handle = persistService.read(tx, task.getId());
      // When no TaskDataData record exists for the task id, one is created before the binary field
      // is written.
      if (handle == null) {
        persistService.create(tx, new TaskDataData(task.getId()));
      }
      // The length is taken from available(), which for the ByteArrayInputStream that serialize
      // returns is the full byte count.
      persistService.writeLongBinaryField(tx, task.getId(), "TaskData", is, is.available());
    } catch (IOException ex) {
      // An IOException, including one from closing the stream, is rethrown as
      // PersistencyException.
      throw new PersistencyException(ex);
    }
  }

  private IClassPersistencyService<TaskDataData> getTaskDataPersistencyService() {
    return task.getWorkflowManager().getTaskDataPersistencyService();
  }
  
}
