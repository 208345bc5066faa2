package ch.veltavan.ivy.process;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;

/**
 * The ProcessTreeWalker runs an {@link ProcessObjectCollectorOp} through a ProcessTree.
 * <p>
 * Any data of type <code>A</code> can be collected from the process elements through an operator.
 * </p>
 */
public class ProcessTreeWalker<A>
{
  /**
   * The walker keeps no state besides this operator; results live only in the passed list.
   */
  private ProcessObjectCollectorOp<A> operation;

  /**
   * Creates a new walker
   * @param op - to collect all nodes we need a special operator
   */
  public ProcessTreeWalker(ProcessObjectCollectorOp<A> op)
  {
    operation = op;
  }

  /**
   * Walks the process trees of the processes in a given folder.
   */
  public List<A> walk(IFolder folder, List<A> collected)
  {
    IProjectProcessManager ppm = ProcessNavigationUtil.getProjectProcessManager(folder.getProject());
    if (ppm == null)
    {
      // Without a process manager the given list is returned unchanged.
      return collected;
    }
    for (IProcess process : ppm.getProcesses(folder, null))
    {
      // One list is threaded through all processes, so items are appended in the order
      // getProcesses returns them.
      collected = walk(process, collected);
    }
    return collected;
  }

  /**
   * Walks the process tree from a given root process.
   */
  public List<A> walk(IProcess process, List<A> collected)
  {
    // The operator fills and returns the same list it was given.
    collected = operation.execute(collected, process);
    return collected;
  }

  /**
   * Builds a new walker instance and collects the result.
   * 
   * @param <T> the custom type to collect
   * @param folder - the folder that contains the processes to walk.
   * @param op - the special functor to collect.
   * @return a result list of collected items
   */
  public static <T> List<T> collect(IFolder folder, ProcessObjectCollectorOp<T> op)
  {
    ProcessTreeWalker<T> walker = new ProcessTreeWalker<T>(op);
    // A fresh list per call, so separate collect calls never share results.
    List<T> collected = new ArrayList<T>();
    return walker.walk(folder, collected);
  }

  /**
   * Walks a process tree and collect the requested object.
   * 
   * @param <T> the custom type to collect
   * @param process - the process that marks the root.
   * @param op - the special functor to collect.
   * @return a result list of collected items
   */
  public static <T> List<T> collect(IProcess process, ProcessObjectCollectorOp<T> op)
  {
    ProcessTreeWalker<T> walker = new ProcessTreeWalker<T>(op);
    List<T> collected = new ArrayList<T>();
    return walker.walk(process, collected);
  }
}
