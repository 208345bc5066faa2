/*
 * Builds an arc field inside a class and wires it in two steps: the tail path to the arc's TAIL
 * sub-field, then the arc's HEAD sub-field to the head path. It may then apply waypoints and
 * reroute the arc, and copy the visual style of a prototype field. Building the field, and
 * deleting it again when connecting fails, is done by ZFBuildFieldCommand; this class fills in its
 * connectThings hook.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ConstraintException;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.visual.DefaultArcComputerZ;
import ch.veltavan.ivy.components.visual.ZFArcPositionCommand;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

/**
 * Builds an arc field inside a ZClass and connects it
 * from the given tail path to the given head path.
 **/
public class ZFBuildArcCommand extends ZFBuildFieldCommand
{
  /**
   * Each end is given as a field plus one of its sub-fields.
   */
  protected ZField fieldAtTail, subAtTail, fieldAtHead, subAtHead;
  private Waypoints waypoints;
  /**
   * Only the private constructor can set this to false; every public constructor leaves it true.
   */
  private boolean makeVertices = true;

  private ZFBuildArcCommand(ZClass bigClass, ZClass arcClass, ZField fieldAtTail,
                            ZField subAtTail, ZField fieldAtHead, ZField subAtHead,
                            boolean makeVertices, ZFacade zf)
  {
    // This base constructor takes the arc class's prototype as text source, so such arcs also get
    // its texts and, in connectThings, its style.
    super(bigClass, arcClass, "", zf);
    this.fieldAtTail = fieldAtTail;
    this.subAtTail = subAtTail;
    this.fieldAtHead = fieldAtHead;
    this.subAtHead = subAtHead;
    this.makeVertices = makeVertices;
  }

  public ZFBuildArcCommand(ZClass bigClass, ZClass arcClass, ZField fieldAtTail,
                           ZField subAtTail, ZField fieldAtHead, ZField subAtHead,
                           ZFacade zf)
  {
    this(bigClass, arcClass, fieldAtTail, subAtTail, fieldAtHead, subAtHead, true, zf);
  }

  public ZFBuildArcCommand(ZClass bigClass, ZField protoTypeForText,
                           ZClass arcClass, ZField fieldAtTail,
                           ZField subAtTail, ZField fieldAtHead,
                           ZField subAtHead, Waypoints waypoints, ZFacade zf)
  {
    // The prototype is passed in explicitly; null skips both the text copy and the style transfer.
    super(bigClass, protoTypeForText, arcClass, "", zf);
    this.fieldAtTail = fieldAtTail;
    this.subAtTail = subAtTail;
    this.fieldAtHead = fieldAtHead;
    this.subAtHead = subAtHead;
    this.waypoints = waypoints;
  }
  
  /**
   * Same as the constructor above, but each end is taken as field and sub-field from a path.
   */
  public ZFBuildArcCommand(ZClass bigClass, ZField protoTypeForText,
      ZClass arcClass, ZPath pathToTail,
      ZPath pathToHead, Waypoints waypoints, ZFacade zf)
 {
   super(bigClass, protoTypeForText, arcClass, "", zf);
   this.fieldAtTail = pathToTail.getField();
   this.subAtTail = pathToTail.getSubField();
   this.fieldAtHead = pathToHead.getField();
   this.subAtHead = pathToHead.getSubField();
   this.waypoints = waypoints;
 }
  
  @Override
  public String toString()
  {
    return "ZFBuildArcCommand ("+fieldAtTail+ " -> " +fieldAtHead+ ")";
  }
  
  @Override
  protected void connectThings() throws ConstraintException
  {
    // TAIL and HEAD are looked up on the new arc's own class by aspect.
    ZField tail = zFacade().findFieldWithAspect(Aspects.TAIL, getField().getZClass());
    ZField head = zFacade().findFieldWithAspect(Aspects.HEAD, getField().getZClass());
    // Tail end first, so the connection runs from the tail path into the arc.
    classManager().connect(fieldAtTail, subAtTail,
                           getField(), tail,
                           getZClass());
    classManager().connect(getField(), head,
                           fieldAtHead, subAtHead,
                           getZClass());
    if (makeVertices)
    {
      // Given waypoints are applied before DefaultArcComputerZ repositions the arc.
      if (waypoints != null)
      {
        new ZFArcPositionCommand(getField(), zFacade(), waypoints).execute();
      }
      new DefaultArcComputerZ(zFacade()).repositionArc(getField()).execute();
    }
    // prototypeForText is null only when a constructor was handed null.
    if (prototypeForText != null)
    {
      transferStyle();
    }
  }
  
  private void transferStyle()
  {
    this.getField().getVisualAttr().setStyle(prototypeForText.getVisualAttr().getStyle());
  }
  
  public ZField getSubAtHead()
  {
    return subAtHead;
  }
  
  public ZField getFieldAtTail()
  {
    return this.fieldAtTail;
  }
}
