/*
 * Finds the callable start event that a process call signature points to within a project. The
 * static entry point looks up the project's process manager and builds a resolver. resolveStart
 * then finds the target process by the signature's process name and searches that process's model
 * for a CallableStartEvent whose signature matches. Each failed step yields an empty Optional
 * rather than null.
 */
package ch.veltavan.ivy.process.config.activity.call;

import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.Optional;

public class CallTargetResolver
{
  private final IProjectProcessManager processManger;
  private final ProcessCallSignature calleeSpec;

  /**
   * Creates a CallTargetResolver.
   * This resolves a call from it's calling process to its {@link CallableStartEvent callee} start. 
   */
  public CallTargetResolver(IProjectProcessManager processManger, ProcessCallSignature signature)
  {
    this.processManger = processManger;
    this.calleeSpec = signature;
  }
  
  /**
   * Returns empty when the project has no process manager, so callers need no null check of their
   * own.
   */
  public static Optional<CallableStartEvent> resolveStartOf(ProjectModel project, ProcessCallSignature target)
  {
    IProjectProcessManager processManager = IProjectProcessManager.of(project);
    if (processManager == null)
    {
      return Optional.empty();
    }
    return new CallTargetResolver(processManager, target).resolveStart();
  }

  /**
   * Resolves the {@link CallableStartEvent target} of the {@link #calleeSpec}.
   * @return the {@link CallableStartEvent callable start} the {@link #calleeSpec} point to.
   */
  public Optional<CallableStartEvent> resolveStart()
  {
    IProcess targetProcRdm = getTargetProcess();
    if (targetProcRdm == null)
    {
      return Optional.empty();
    }
    
    CallableStartEvent callee = getTargetElement(targetProcRdm.getModel());
    if (callee == null)
    {
      return Optional.empty();
    }
    return Optional.of(callee);
  }

  private IProcess getTargetProcess()
  {
    // The process is looked up by path, using the plain name string of the signature's process
    // name.
    return processManger.findProcessByPath(calleeSpec.getProcessName().getName());
  }

  private CallableStartEvent getTargetElement(ch.veltavan.ivy.process.model.Process targetProc)
  {
    // Searches the model deeply for CallableStartEvent elements that pass matches; a null result
    // means no start matched.
    return targetProc.search()
            .type(CallableStartEvent.class)
            .and(this::matches)
            .findOneDeep();
  }

  private boolean matches(CallableStartEvent start)
  {
    return calleeSpec.getSignature().equalsIgnoreReturn(start.getSignature());  
  }
}
