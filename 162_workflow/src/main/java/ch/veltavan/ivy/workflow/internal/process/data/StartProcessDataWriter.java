/*
 * Serializes the start process data of a task switch event and stores it through the workflow
 * manager's start-task-data persistency service, inside the caller's transaction. The constructor
 * resolves the manager once. write first creates a StartTaskDataData record keyed by the event id,
 * then streams the serialized bytes into that record's "StartTaskData" long binary field. I/O
 * failures come out as PersistencyException.
 */
package ch.veltavan.ivy.workflow.internal.process.data;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.internal.TaskSwitchEvent;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.StartTaskDataData;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Writes start process data
 * 
 */
public class StartProcessDataWriter 
{
  private static final Logger LOGGER = Logger.getPackageLogger(StartProcessDataReader.class);
  private final TaskSwitchEvent taskSwitchEvent;
  private final IProcessData startProcessData;
  private final IPersistentTransaction tx;
  private final WorkflowManager manager;

  public StartProcessDataWriter(TaskSwitchEvent taskSwitchEvent, IProcessData startProcessData, IPersistentTransaction tx)
  {
    this.taskSwitchEvent = taskSwitchEvent;
    // The manager is reached through the event's task element, process model version and workflow
    // context, so that whole chain must be set up when the writer is constructed.
    this.manager = taskSwitchEvent.getTaskElement().getProcessModelVersion().getWorkflowContext().getWorkflowManager();
    this.startProcessData = startProcessData;
    this.tx = tx;
  }
  
  public void write()
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("ProcessModelVersionProcessDataCache::writeStartProcessData [task switch event={0}]", taskSwitchEvent.getId());
    }
    try 
    {
      // The cast requires startProcessData to be a ProcessData; try-with-resources closes the
      // serialized stream after the field is written.
      try (InputStream stream = ((ProcessData) startProcessData).serialize())
      {
        IClassPersistencyService<StartTaskDataData> persistService = manager.getStartTaskDataPersistencyService();    
        // The record must exist before its binary field can be written, so create runs first, and
        // both calls share the same transaction.
        persistService.create(tx, new StartTaskDataData(taskSwitchEvent.getId()));
        // The length passed is whatever available() reports on the serialized stream at this
        // point.
        persistService.writeLongBinaryField(tx, taskSwitchEvent.getId(), "StartTaskData", stream, stream.available());      
      }
    } 
    catch (IOException ex) 
    {
      // write declares no checked exceptions, so the IOException is rethrown wrapped in
      // PersistencyException.
      throw new PersistencyException(ex);
    }
  }
}
