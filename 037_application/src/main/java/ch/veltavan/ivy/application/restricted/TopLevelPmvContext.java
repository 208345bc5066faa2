package ch.veltavan.ivy.application.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

/**
 * A stack to track the top-level (root) process model version of {@link #current()} thread's case 
 * execution in a shared data-source.
 * 
 * <p>Use {@link #getTopLevelPmv(IProcessModelVersion)} to answer the question which process model version is the 
 * root for a given {@code requestingPmv}.
 * <p>In case any thread whishes to allow itself to share process netElements and data-objects of a root-pmv of a root-case, 
 * then one can push it onto this context-information. For example, in a shared callSubProcess.
 * <p>This assumes that there is only a single root-case (stack of the same root-case) that may contain multiple PMVs per thread.
 * <p>This stack must be cleaned (pop and remove) before a thread is reused from a thread pool.
 */
public class TopLevelPmvContext
{
  
  /**
   * Each thread has its own stack, so a push is visible only to the pushing thread.
   */
  private static IIvyThreadLocalStack<IProcessModelVersion> topLevelPmv = IvyThreadContext.createNewIvyThreadLocalStack("topLevelPmv", false);

  private TopLevelPmvContext()
  {}

  /**
   * Push the newly added top-level pmv to be valid for further sub-requests.
   * 
   * @param pmv the new top-level
   */
  public static void push(IProcessModelVersion pmv)
  {
    // Each push needs a matching pop on the same thread, or later lookups keep seeing this PMV.
    topLevelPmv.push(pmv);
  }
  
  /**
   * Pops the top-level-pmv; MUST be called when a case execution is done
   */
  public static void pop()
  {
    topLevelPmv.pop();
  }
  
  /**
   * Call to avoid memory leaks
   */
  public static void remove()
  {
    topLevelPmv.remove();
  }

  /**
   * @return the top-level pmv of the current thread or null if none is pushed.
   */
  public static IProcessModelVersion current()
  {
    // Returns the most recently pushed PMV, which is the top of the stack.
    return topLevelPmv.get();
  }

  /**
   * @param requestingPmv the PMV that execute code and needs to ask for its top-level case 
   * @return  the requesting PMV if it is top-level, otherwise return the top-level-pmv of the requesting PMVs executed case
   */
  public static IProcessModelVersion getTopLevelPmv(IProcessModelVersion requestingPmv)
  {
    var topPmv = TopLevelPmvContext.current();
    // The pushed PMV wins if no PMV is given, or if the requester is the pushed PMV or one it
    // requires. Example: A pushed, A requires library L, so L resolves to A, while an unrelated B
    // stays B. If nothing is pushed, the requester is returned, even when it is null.
    if (topPmv != null && (requestingPmv == null || isDependent(topPmv, requestingPmv)))
    {
      return topPmv;
    }
    return requestingPmv;
  }
  
  private static boolean isDependent(IProcessModelVersion dependentPmv, IProcessModelVersion requiredPmv)
  {
    if (dependentPmv == null)
    {
      return false;
    }
    if (dependentPmv.equals(requiredPmv))
    {
      return true;
    }
    // Only the REQUIRED relation of the pushed PMV is checked.
    return dependentPmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED).contains(requiredPmv);
  }

}
