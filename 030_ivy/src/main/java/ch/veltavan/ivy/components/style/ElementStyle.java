/*
 * Holds the element sizes used for the BPMN styling and picks one of them for a given element
 * class. The class is first reduced to a node type or a class type, and those types are matched
 * against fixed categories: task, gateway, dialog event, embedded event and annotation. The
 * private constructor leaves BPMN_STYLING, filled once in the static block, as the only instance.
 * Callers read sizes through getSize and ask hasVerticalSwimlanes for the layout direction. All
 * fields stay fixed after class initialization, so the one instance is shared freely.
 */
package ch.veltavan.ivy.components.style;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.process.model.diagram.shape.SizeDefaults;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.zimpl.NodeType;

import java.util.Arrays;
import java.util.List;

public class ElementStyle
{

  /**
   * The only instance, since the private constructor is called nowhere but in the static block
   * below.
   */
  public static final ElementStyle BPMN_STYLING;

  /**
   * Class types that get dialogEventSize; membership is checked with contains, a linear scan over
   * these five entries.
   */
  private static final List<ZClassType> DIALOG_EVENTS = Arrays.asList(
          ZClassType.USER_DIALOG_INIT_START,
          ZClassType.USER_DIALOG_METHOD_START,
          ZClassType.USER_DIALOG_EVENT_START,
          ZClassType.USER_DIALOG_PROCESS_END,
          ZClassType.USER_DIALOG_END);

  /**
   * Sets every size field and the type, so getSize never returns null for BPMN_STYLING.
   */
  static
  {
    BPMN_STYLING = new ElementStyle();
    BPMN_STYLING.gatewaySize = SizeDefaults.GATEWAY;
    BPMN_STYLING.eventSize = SizeDefaults.EVENT;
    BPMN_STYLING.dialogEventSize = SizeDefaults.DIALOG_EVENT;
    BPMN_STYLING.embeddedEventSize = SizeDefaults.EMBEDDED_EVENT;
    BPMN_STYLING.taskSize = SizeDefaults.DEFAULT;
    BPMN_STYLING.annotationSize = SizeDefaults.ANNOTATION;
    BPMN_STYLING.type = ElementStyleType.BPMN;
  }

  private ElementStyleType type;
  private Size taskSize;
  private Size gatewaySize;
  private Size eventSize;
  private Size embeddedEventSize;
  private Size dialogEventSize;
  private Size annotationSize;
  
  private ElementStyle()
  {
    // keep instantiation private
  }
  
  /**
   * Checks run in a fixed order and the first match wins; any class that matches none of the five
   * checks gets eventSize.
   */
  @Deprecated(since="9.3", forRemoval=true)
  public Size getSize(ZClass elementZClass)
  {
    if (isTask(elementZClass))
    {
      return taskSize;
    }
    
    if (isGateway(elementZClass))
    {
      return gatewaySize;
    }
    
    if (isUserDialogEvent(elementZClass))
    {
      return dialogEventSize;
    }
    
    if (isEmbeddedEvent(elementZClass))
    {
      return embeddedEventSize;
    }
    
    if (isAnnotation(elementZClass))
    {
      return annotationSize;
    }
    
    return eventSize;
  }
  
  /**
   * BPMN styling lays its swimlanes out horizontally.
   */
  public boolean hasVerticalSwimlanes()
  {
    // For BPMN_STYLING, the only instance, the type is BPMN, so this always yields false.
    return type != ElementStyleType.BPMN;
  }

  private static boolean isTask(ZClass newNodeZClass)
  {
    NodeType nodeType = NodeType.valueOf(newNodeZClass);
    if (NodeType.TASK == nodeType ||
        NodeType.COMPOSITE == nodeType)
    {
      return true;
    }
    return false;
  }
  
  private static boolean isGateway(ZClass newNodeZClass)
  {
    NodeType nodeType = NodeType.valueOf(newNodeZClass);
    if (NodeType.GATEWAY == nodeType)
    {
      return true;
    }
    return false;
  }

  private static boolean isUserDialogEvent(ZClass elementZClass)
  {
    ZClassType elementType = ZClassType.valueOf(elementZClass);
    return DIALOG_EVENTS.contains(elementType);
  }

  /**
   * Both rules must hold: the class type must be GATE and the node type must be START or END; a
   * GATE of any other node type is not embedded.
   */
  public static boolean isEmbeddedEvent(ZClass elementZClass)
  {
    ZClassType classType = ZClassType.valueOf(elementZClass);
    if (classType != ZClassType.GATE)
    {
      return false;
    }
    
    NodeType nodeType = NodeType.valueOf(elementZClass);
        
    if (nodeType != NodeType.START 
        && nodeType != NodeType.END)
    {
      return false;
    }

    return true;
  }

  private static boolean isAnnotation(ZClass elementZClass)
  {
    NodeType nodeType = NodeType.valueOf(elementZClass);
    if (NodeType.ANNOTATION == nodeType)
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    return type.toString();
  }

  public static enum ElementStyleType
  {
    BPMN
  }
}
