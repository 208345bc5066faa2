/*
 * Registry of the top-level processes for one model id, indexed for runtime lookup. addProcess
 * stores a process by its guid, then walks its elements and, recursively, those of embedded
 * processes. It registers entry points by path and call-start inputs by element id, and it tracks
 * error-handler processes. The maps are concurrent and the error list is copy-on-write. Lookups
 * return null, or raise a BpmError with status 404 for entry points, when nothing is registered.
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
   * Keyed by entry path; registering the same path again overwrites the earlier entry point.
   */
  private final Map<ProcessEntryPath, ProcessEntryPoint> processEntryPoints = new ConcurrentHashMap<>();
  /**
   * Key is the process guid
   */
  private final Map<String, ITopLevelProcess> processes = new ConcurrentHashMap<>();
  /**
   * Holds processes whose full qualified name starts with "Error" and whose kind is NORMAL.
   */
  private final List<ITopLevelProcess> errorProcesses = new CopyOnWriteArrayList<>();
  /**
   * Keyed by the element id, so an element with several call-start inputs keeps only the last one
   * in iteration order.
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
      LOGGER.error("Process entry point for path {0} not found. ''{1}'' entry points registered from ''{2}'' processes in execution model ''{3}''.",
              new Object[] {entryPath, processEntryPoints.size(), processes.size(), id});
      // The HTTP status 404 marks a path with no registered entry point.
      throw BpmSystemErrorBuilder.create().withMessage("Process entry point for path " + entryPath + " not found.").withHttpStatusCode(404)
              .build();
    }
    return entryPoint;
  }

  @Override
  public void addProcess(ITopLevelProcess process)
  {
    ITopLevelProcess previous = processes.put(process.getId().getProcessGuid(), process);
    // Re-adding a process with a known guid first drops the previous instance from the error list.
    // This way the new instance is listed once at most, and only if it still qualifies.
    if (previous != null)
    {
      errorProcesses.remove(previous);
    }
    registerEntryPoints(process);
    registerCallStartInputs(process);
    // For example, a NORMAL process named "ErrorHandling" is listed, while "MyError" or a
    // non-NORMAL "Error" process is not.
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
      registerEntryPoints((ProcessElement) processElement);
      // Recursing into the embedded process visits its elements too, so nested embedded processes
      // are registered at any depth.
      if (processElement instanceof EmbeddedProcessElement)
      {
        registerEntryPoints(((EmbeddedProcessElement) processElement).getEmbeddedProcess());
      }
    }
  }

  private void registerEntryPoints(ProcessElement processElement)
  {
    for (ProcessEntryPath entryPath : processElement.getProcessEntryPaths())
    {
      processEntryPoints.put(entryPath, new ProcessEntryPoint(processElement, entryPath));
    }
  }

  @Override
  public Collection<ITopLevelProcess> getProcesses()
  {
    return Collections.unmodifiableCollection(processes.values());
  }

  private void registerCallStartInputs(IProcess process)
  {
    for (IProcessElement processElement : process.getProcessElements())
    {
      registerCallStartInputs((ProcessElement) processElement);
      // Same recursion as for entry points; it is selected by the interface here, and the element
      // overload casts to ProcessElement.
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
      callStartInputs.put(processElement.getId(), callStartInput);
    }
  }

  public ProcessElementInput getCallStartInput(PID callStartId)
  {
    return callStartInputs.get(callStartId);
  }

  public ProcessElement getProcessElementWithId(PID processElementId)
  {
    // Resolves the top-level process from the guid in the element id, then searches that process's
    // nested map, which also covers elements inside embedded processes.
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
    visitor.visitExecutionModel(this);
  }

  public List<ITopLevelProcess> getErrorProcesses()
  {
    // Returns the live copy-on-write list itself, not a snapshot.
    return errorProcesses;
  }

  public void replace(ProcessElement original, ProcessElement replacement)
  {
    // Delegates to the process that owns the original, which may be an embedded one.
    Process process = original.getProcess();
    process.replace(original, replacement);
  }

}
