/*
 * Walks the visible subnodes of a starting object or enumeration, and then the visible subnodes of
 * every enterable component it returns. Each element is pushed onto a stack once returned. When
 * the current enumeration runs dry, hasMoreElements pops the stack and switches to that
 * component's subnodes.
 */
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
  /**
   * Components whose class belongs to this module are returned but never entered.
   */
  private ComponentModule standardModule;

  private Enumeration<ZObject> subnodeEnumeration;
  /**
   * Enterable components already returned whose subnodes are not yet walked.
   */
  private Stack<ZObject> subcomponents;
  
  public RecursiveVisibleSubnodesEnumeration(ZObject zObject, ZFacade _zFacade, ComponentModule _standardModule) 
  {
    this(com.google.common.collect.Iterators.asEnumeration(zObject.getSubnodes().iterator()), _zFacade, _standardModule);
  }
  
  public RecursiveVisibleSubnodesEnumeration(Enumeration<ZObject> zObjectEnumeration, ZFacade _zFacade, ComponentModule _standardModule) 
  {
    standardModule = _standardModule;
    subcomponents = new Stack<ZObject>();
    subnodeEnumeration = visibleSubnodes(zObjectEnumeration);
  }

  private Enumeration<ZObject> visibleSubnodes(Enumeration<ZObject> zObjectEnumeration)
  {
    return new FilteredEnumeration<ZObject>(zObjectEnumeration) {
      @Override
      protected boolean filter (ZObject object) 
      {
        return isVisibleSubnode(object);
      }
    };
  }

  public ZObject nextElement() 
  {
    // Called first so a drained enumeration is swapped for the next pending component's subnodes
    // before reading.
    hasMoreElements();
    ZObject next = subnodeEnumeration.nextElement();

    if (canEnter(next))
    {
      subcomponents.push(next);
    }
    return next;
  }

  public boolean hasMoreElements() 
  {
    // Loops because a popped component may have no visible subnodes; popping continues until one
    // yields an element or the stack empties.
    while (!subnodeEnumeration.hasMoreElements())
    {
      if (subcomponents.isEmpty())
      {
        return false;
      }
      // The popped component's own enterable subnodes go onto the same stack above its pending
      // siblings, so they are walked first.
      subnodeEnumeration = visibleSubnodes(com.google.common.collect.Iterators.asEnumeration(subcomponents.pop().getSubnodes().iterator()));
    }
    return true;
  }
  
  private boolean isVisibleSubnode (ZObject zObject) 
  {
    // Only visible classes with no arc type pass.
    if (zObject.getZClass() instanceof VisibleZClass && zObject.getZClass().getArcType() == null)
    {
      return true;
    }
    return false;
  }

  private boolean canEnter (ZObject zObject) 
  {
    // Only BigZClass objects outside the standard module are entered.
    if (zObject.getZClass() instanceof BigZClass && zObject.getZClass().getModule() != standardModule)
    {
      return true;
    }
    return false;
  }
}
