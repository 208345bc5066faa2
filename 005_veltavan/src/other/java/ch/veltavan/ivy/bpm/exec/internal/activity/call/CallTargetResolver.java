/*
 * Static helpers that locate the target of a call or trigger. A signature's process name is
 * resolved to a process through an override-aware path lookup, and a start element of the
 * requested type is then searched in that process's model. Starts are matched by a private filter
 * that compares signatures without their return part. A found start is turned into a target id
 * bound to the BPM engine of its project.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.call;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ProcessCallTargetId;
import ch.veltavan.ivy.process.call.find.impl.OverrideAwareProcessFinder;
import ch.veltavan.ivy.process.call.find.impl.ProjectProcess;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.rdm.IProcess;

public class CallTargetResolver 
{
  /**
   * Search filter that accepts a callable start whose signature equals the target's once return
   * values are disregarded.
   */
  private static final class CallSignatureFilter implements By.Filter<CallableStartEvent>
  {
    private final ProcessCallSignature callTarget;

    private CallSignatureFilter(ProcessCallSignature callTarget)
    {
      this.callTarget = callTarget;
    }

    @Override
    public boolean matches(CallableStartEvent element)
    {
      // A start declaring different results still matches as long as the rest of its signature is
      // equal.
      return callTarget.getSignature().equalsIgnoreReturn(element.getSignature());
    }
  }

  /**
   * Returns the CallSubStart found by findOneDeep; callers treat null as not found.
   */
  public static CallSubStart getCallSubStart(ProcessCallSignature callTarget, IProcess proc)
  {
    return proc
            .getModel()
            .search()
            .type(CallSubStart.class)
            .and(new CallSignatureFilter(callTarget))
            .findOneDeep();
  }

  /**
   * Same search as getCallSubStart, but for RequestStart elements, which the trigger executor
   * uses.
   */
  public static RequestStart getRequestStart(ProcessCallSignature callTarget, IProcess proc)
  {
    return proc
            .getModel()
            .search()
            .type(RequestStart.class)
            .and(new CallSignatureFilter(callTarget))
            .findOneDeep();
  }

  public static ProjectProcess getProcess(Project project, ProcessCallSignature callTarget)
  {
    // The process name's full name serves as the path for the lookup.
    String fullName = callTarget.getProcessName().getName();
    return OverrideAwareProcessFinder.findProcessByPath(project, fullName);
  }

  public static ProcessCallTargetId toProcessCallTargetId(Project project, CallableStartEvent startEvent)
  {
    // The engine is taken from the given project, so callers must pass the project that holds the
    // start event.
    return new ProcessCallTargetId(
            IBpmEngineManager.instance().getBpmEngine(project),
            startEvent.getPid());
  }

}
