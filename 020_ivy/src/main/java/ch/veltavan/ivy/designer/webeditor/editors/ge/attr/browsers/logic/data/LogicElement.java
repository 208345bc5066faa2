package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.data;

import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all selected cell editor values 
 */
public class LogicElement
{
  /**
   * Event method selected
   */
  public static final int EVENT_TYPE = 1;
  
  /**
   * Normal method selected
   */
  public static final int METHOD_TYPE = 2;

  /**
   * Tag for how the element was selected; compared against EVENT_TYPE or METHOD_TYPE.
   */
  private final Object fValue;

  private final int fType;

  private final boolean fIsRoot;

  private final List<LogicElement> fChildren;

  /**
   * Creates a new {@link LogicElement} instance.
   * @param value
   * @param type
   * @param isRoot
   */
  public LogicElement(Object value, int type, boolean isRoot)
  {
    fValue = value;
    fType = type;
    fIsRoot = isRoot;
    // Starts empty. getChildren hands out this same list, so adding to it changes this element's
    // children directly.
    fChildren = new ArrayList<>( 0 );
  }

  /**
   * @return value
   */
  public Object getValue()
  {
    return fValue;
  }

  /**
   * @return type
   */
  public int getType()
  {
    return fType;
  }

  /**
   * @return true if the logic element is the root
   */
  public boolean isRoot()
  {
    return fIsRoot;
  }

  /**
   * @param logicObject
   */
  public void addChild(LogicElement logicObject)
  {
    fChildren.add( logicObject );
  }

  /**
   * @return all children of {@link LogicElement}
   */
  public List<LogicElement> getChildren()
  {
    return fChildren;
  }

  /**
   * @return the complete string of a {@link LogicElement}
   */
  public String getFullString()
  {
    // A root has no text of its own and yields null, so callers must handle null.
    if (!fIsRoot)
    {
      if(fValue instanceof IUdMethodDesc)
      {
        // Method descriptors give the full signature with return type here. toString uses the
        // shorter display string instead.
        return ((IUdMethodDesc)fValue).getMethodSignature().getSignatureWithReturn();
      }
      return fValue.toString();
    }
    return null;
  }

  /**
   * @return the {@link String} object of a {@link LogicElement}
   */
  @Override
  public String toString()
  {
    if (fValue instanceof IUdMethodDesc)
    {
      IUdMethodDesc desc = (IUdMethodDesc) fValue;
      return desc.getDisplayString();
    }
    // The value is used for roots too, so it must be non-null for toString to work.
    return fValue.toString();
  }
}
