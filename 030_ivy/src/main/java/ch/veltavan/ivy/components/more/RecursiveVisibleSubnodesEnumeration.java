package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.BigZClass;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.VisibleZClass;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.util.collections.FilteredEnumeration;

import java.util.Enumeration;
import java.util.Stack;

/**
 * Recurses (depth first) into component for iterating through subnodes
 */
public class RecursiveVisibleSubnodesEnumeration implements Enumeration<ZObject> 
{
  private ComponentModule standardModule;
  private ZFacade zFacade;

  private Enumeration<ZObject> subnodeEnumeration;
  private Stack<ZObject> subcomponents;
  
  public RecursiveVisibleSubnodesEnumeration(ZObject zObject, ZFacade _zFacade, ComponentModule _standardModule) 
  {
    this(com.google.common.collect.Iterators.asEnumeration(zObject.getSubnodes().iterator()), _zFacade, _standardModule);
  }
  
  public RecursiveVisibleSubnodesEnumeration(Enumeration<ZObject> zObjectEnumeration, ZFacade _zFacade, ComponentModule _standardModule) 
  {
    standardModule = _standardModule;
    zFacade = _zFacade;
    subcomponents = new Stack<ZObject>();

    subnodeEnumeration = new FilteredEnumeration<ZObject>(zObjectEnumeration) {
      @Override
      protected boolean filter (ZObject object) 
      {
        return isVisibleSubnode(object);
      }
    };
  }

  public ZObject nextElement() 
  {
    // Called for its side effect: once the current level is exhausted, this swaps in the
    // enumeration of the next pending subcomponent.
    hasMoreElements();
    ZObject next = subnodeEnumeration.nextElement();

    // Enterable nodes are still returned, but their subnodes are deferred until the current level
    // runs out. The most recently found one is walked first.
    if (canEnter(next) && !(subnodeEnumeration instanceof RecursiveVisibleSubnodesEnumeration))
    {
      subcomponents.push(next);
    }
    return next;
  }

  public boolean hasMoreElements() 
  {
    while (!subnodeEnumeration.hasMoreElements())
    {
      if (subcomponents.isEmpty())
      {
        return false;
      }
      // The popped component gets its own recursive enumeration, so its nested components are
      // handled inside it.
      subnodeEnumeration = new RecursiveVisibleSubnodesEnumeration(subcomponents.pop(), zFacade, standardModule);
    }
    return true;
  }
  
  /**
   * Visible means a VisibleZClass with no arc type.
   */
  private boolean isVisibleSubnode (ZObject zObject) 
  {
    if (zObject.getZClass() instanceof VisibleZClass && zObject.getZClass().getArcType() == null)
    {
      return true;
    }
    return false;
  }

  /**
   * Components of the standard module are never entered.
   */
  private boolean canEnter (ZObject zObject) 
  {
    if (zObject.getZClass() instanceof BigZClass && zObject.getZClass().getModule() != standardModule)
    {
      return true;
    }
    return false;
  }
}
