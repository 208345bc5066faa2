/*
 * Registry of the top-level processes of one execution model, indexing each added process's entry
 * points by path and its call-start inputs by element id, including those inside embedded
 * processes. addProcess keys processes by process guid, so adding a process with an existing guid
 * replaces the earlier one. Entries of the old process are overwritten only where the new process
 * registers the same keys. Lookups go through getProcessEntryPoint, which fails with a 404 system
 * error on an unknown path, getCallStartInput and getProcessElementWithId.
 */
package ch.veltavan.ivy.bpm.engine.internal.model;

import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.visitor.IExecutionModelVisitor;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.IEmbeddedProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.IExecutionModel;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ITopLevelProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.log.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExecutionModel implements IExecutionModel
{

  private static final Logger LOGGER = Logger.getClassLogger(ExecutionModel.class);
  private static final String ERROR_HANDLER_PROCESS_NAME_PREFIX = "Error";

  /**
   * A later registration for the same path overwrites the earlier entry point.
   */
  private final Map<ProcessEntryPath, ProcessEntryPoint> processEntryPoints = new ConcurrentHashMap<>();

  /**
   * Keyed by process guid, so at most one process per guid is held.
   */
  private final Map<String, ITopLevelProcess> processes = new ConcurrentHashMap<>();
  /**
   * getErrorProcesses returns this list directly; copy-on-write lets callers iterate it while
   * processes are added or replaced.
   */
  private final List<ITopLevelProcess> errorProcesses = new CopyOnWriteArrayList<>();
  /**
   * Keyed by the id of the element that supplied the input.
   */
  private final Map<PID, ProcessElementInput> callStartInputs = new ConcurrentHashMap<>();
  private final long id;

  public ExecutionModel(long id)
  {
    this.id = id;
  }

  public ProcessEntryPoint getProcessEntryPoint(ProcessEntryPath entryPath) throws BpmError
  {
    ProcessEntryPoint entryPoint = processEntryPoints.get(entryPath);
    if (entryPoint == null)
    {
      LOGGER.error("Process entry point for path {0} not found. ''{1}'' entry points registered from ''{2}'' processes"
              + " in execution model ''{3}''.", entryPath, processEntryPoints.size(), processes.size(), id);
      // The 404 status marks an unknown entry path as not found for HTTP callers.
      throw BpmSystemErrorBuilder.create().withMessage("Process entry point for path " + entryPath + " not found.")
              .withHttpStatusCode(404).build();
    }
    return entryPoint;
  }

  @Override
  public void addProcess(ITopLevelProcess process)
  {
    // put returns the process previously stored under this guid, or null for a new guid.
    ITopLevelProcess previous = processes.put(process.getId().getProcessGuid(), process);
    if (previous != null)
    {
      errorProcesses.remove(previous);
    }
    registerEntryPoints(process);
    registerCallStartInputs(process);

    // Only NORMAL processes whose full name starts with "Error" count as error processes; a replaced
    // process was removed from the list above.
    if (process.getFullQualifiedName().startsWith(ERROR_HANDLER_PROCESS_NAME_PREFIX)
            && ProcessKind.NORMAL.equals(process.getKind()))
    {
      errorProcesses.add(process);
    }
  }

  private void registerEntryPoints(IProcess process)
  {
    for (IProcessElement processElement : process.getProcessElements())
    {
      // The cast requires every element of a registered process to be a ProcessElement; any other
      // implementation throws ClassCastException.
      registerEntryPoints((ProcessElement) processElement);
      if (processElement instanceof EmbeddedProcessElement)
      {
        // Recursing into the embedded process registers entry points of elements nested at any
        // depth.
        registerEntryPoints(((EmbeddedProcessElement) processElement).getEmbeddedProcess());
      }
    }
  }

  private void registerEntryPoints(ProcessElement processElement)
  {
    for (ProcessEntryPath entryPath : processElement.getProcessEntryPaths())
    {
      // Each path gets its own entry point, so an element with two paths yields two map entries.
      processEntryPoints.put(entryPath, new ProcessEntryPoint(processElement, entryPath));
    }
  }

  @Override
  public Collection<ITopLevelProcess> getProcesses()
  {
    // Read-only view backed by the live map, so it reflects processes added later.
    return Collections.unmodifiableCollection(processes.values());
  }

  private void registerCallStartInputs(IProcess process)
  {
    for (IProcessElement processElement : process.getProcessElements())
    {
      registerCallStartInputs((ProcessElement) processElement);
      if (processElement instanceof IEmbeddedProcessElement)
      {
        registerCallStartInputs(((IEmbeddedProcessElement) processElement).getEmbeddedProcess());
      }
    }
  }

  private void registerCallStartInputs(ProcessElement processElement)
  {
    for (ProcessElementInput callStartInput : processElement.getCallStartInputs())
    {
      // All inputs of one element go under the same id, so only the last one iterated remains: for
      // inputs A then B the map holds B.
      callStartInputs.put(processElement.getId(), callStartInput);
    }
  }

  public ProcessElementInput getCallStartInput(PID callStartId)
  {
    // Returns null when no element with this id registered a call-start input.
    return callStartInputs.get(callStartId);
  }

  public ProcessElement getProcessElementWithId(PID processElementId)
  {
    // Only the guid part of the id picks the top-level process; its nested-element index then
    // resolves the full id, including elements inside embedded processes.
    Process process = (Process) processes.get(processElementId.getProcessGuid());
    if (process == null)
    {
      return null;
    }
    return process.getProcessElementWithId(processElementId);
  }

  @Override
  public long getId()
  {
    return id;
  }

  public void acceptVisitor(IExecutionModelVisitor visitor)
  {
    // The visitor decides how to descend from the model into its processes.
    visitor.visitExecutionModel(this);
  }

  public List<ITopLevelProcess> getErrorProcesses()
  {
    // The live list, not a copy, so callers see later additions and removals.
    return errorProcesses;
  }

  public void replace(ProcessElement original, ProcessElement replacement)
  {
    // The replacement is added to the process the original reports as its own; entry points and
    // call-start inputs are not re-registered here.
    Process process = original.getProcess();
    process.replace(original, replacement);
  }
}
