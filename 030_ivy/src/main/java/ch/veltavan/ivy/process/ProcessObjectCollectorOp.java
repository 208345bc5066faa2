package ch.veltavan.ivy.process;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.util.IListTransformation2;

import java.util.List;

/**
 * Transformation that collects some filtered or non filtered ZObjects.
 */
public abstract class ProcessObjectCollectorOp<A> implements IListTransformation2<A, IProcess, A>
{
  /**
   * Null means no filter: every visited ZObject is collected.
   */
  private final ZClass filterZClass;

  /**
   * Creates a non filtered ZObject collector that will collect all ZObjects
   */
  public ProcessObjectCollectorOp()
  {
    this(null);
  }

  /**
   * Creates a collector that filters by a given {@link ZClass} and will only collect ZObjects that belong this class
   * @param filterClass - the ZClass that a ZObject must belong to get collected.
   */
  public ProcessObjectCollectorOp(ZClass filterClass)
  {
    filterZClass = filterClass;
  }

  @Override
  public final List<A> execute(List<A> collected, IProcess process)
  {
    // The walk always starts at the process's module root object.
    return execute(collected, process.getModRootZObject(), process);
  }

  private final List<A> execute(List<A> collected, ZObject iRoot, IProcess process)
  {
    // Pre-order: the root is offered before its subnodes. A process node is offered at the start
    // of its own recursive call and its subnodes are walked; any other node is offered without
    // descending.
    collectIfMatches(collected, iRoot, process);
    for (ZObject element : iRoot.getSubnodes())
    {
      if (element.isProcessNode())
      {
        execute(collected, element, process);
      }
      else
      {
        collectIfMatches(collected, element, process);
      }
    }
    return collected;
  }

  private final void collectIfMatches(List<A> collected, ZObject zObj, IProcess process)
  {
    // ZClass instances are compared by identity, not equals.
    if ( (filterZClass == null || zObj.getZClass() == filterZClass))
    {
      collect(collected, zObj, process);
    }
  }

  /**
   * This function can be implemented to use some ZObject that has matched the filter-class (if there was one).
   * @param collected - the result lists that needs to be populated
   * @param zObj - the ZObject that qualifies and needs to be collected
   * @param process - the process that contains the zObj
   */
  protected abstract void collect(List<A> collected, ZObject zObj, IProcess process);
}
