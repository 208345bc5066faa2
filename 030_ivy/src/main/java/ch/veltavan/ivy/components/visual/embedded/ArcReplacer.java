package ch.veltavan.ivy.components.visual.embedded;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildGateFieldCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.ivy.components.exception.SpecsRuntimeException;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.visual.ArcVisualAttr;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.edge.service.compute.EdgeBreaker;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;

/**
 * <p>ArcReplacer.java</p>
 * Provides functionality to replace a simple "arc" ZField connection by two adjoined
 * arcs with a gate in between.
 */
abstract class ArcReplacer
{
  protected ZClass arcClass;
  protected ZClass relatedArcClass;
  protected ZField oldArc;
  /**
   * Tail and head paths are the first connections of the old arc's ports. They are null when a
   * port is missing or unconnected.
   */
  protected ZPath tailPath;
  protected ZPath headPath;
  
  private final ZFacade zFacade;
  private final ZClass coarsendClass;
  private final ZClass parentClass;

  /**
  * @param oldArc the simple arc that is to split by a gate
  * @param zFacade 
  * @param coarsendClass the class the gate is built in
  * @param parentClass the class whose module holds the arc
  */
  ArcReplacer(ZField oldArc, ZFacade zFacade, ZClass coarsendClass, ZClass parentClass)
  {
    this.oldArc = oldArc;
    this.parentClass = parentClass;
    arcClass = oldArc.getZClass();
    relatedArcClass = ClassFinderAssistant.getInstance().getRelatedArcZClass(arcClass);
    tailPath = ZFBasicGroupCommand.neighborPath(oldArc, Aspects.TAIL);
   headPath = ZFBasicGroupCommand.neighborPath(oldArc, Aspects.HEAD);
   this.zFacade = zFacade;
   this.coarsendClass = coarsendClass;
  }
  
  /**
   * replace actual arc by two new arcs that are connected to a gate
   * @return an array of the generated new arcs
   * @throws SpecsRuntimeException
   */
  abstract ZField[] replace() throws SpecsRuntimeException;
  
  /** @return the waypoints of the simple arc */
  protected final Waypoints getArcWaypoints()
  {
    // Prefers the waypoints of the process-model connector. Any exception, or an element that is
    // not a Connector, falls back to the waypoints stored in the arc's visual attributes.
    try {
        ZObject rootObject = parentClass.getModule().getRootZObject(zFacade);
        ZObject zObject = rootObject.findSubnode(oldArc);
        BaseElement connector = ProcessElementFactory.create(zObject);
        if (connector instanceof Connector con) {
          return con.getNewWaypoints();
        }
    } catch (Exception e) {
    }
    
    return ((ArcVisualAttr)oldArc.getVisualAttr()).getWaypoints();
  }

  protected final ZFBuildGateFieldCommand createGateCommand(ZClass gateClass, EdgeBreaker ab) {
      // The gate is placed at the edge breaker's moved intersection and built in coarsendClass
      // with empty text.
      Position naturalGatePosition = ab.getMovedIntersection();
      ZFBuildGateFieldCommand bgc = new ZFBuildGateFieldCommand(coarsendClass, gateClass, "", zFacade,
              naturalGatePosition);
      return bgc;
  }
  
  /**
   * Copies the 'text' field of one arc to the two new ones 
   * @param firstArc the tail adjoined arc
   * @param secondArc the head adjoined arc
   */
  protected final void copySomeTexts(ZField firstArc, ZField secondArc)
  {
      // The tail-side arc maps ports from the original to the related class; the head-side arc
      // uses the arc class's own text port map.
      firstArc.quietlyCopySomeTexts (oldArc, ClassFinderAssistant.getInstance().getTextPortMapOriginal2Related(arcClass));
      secondArc.quietlyCopySomeTexts(oldArc, ClassFinderAssistant.getInstance().getTextPortMap(arcClass));
  }
  
  /**
   * Copies the style of one arc to the two new ones 
   * @param firstArc the tail adjoined arc
   * @param secondArc the head adjoined arc
   */
  protected final void copyStyles(ZField firstArc, ZField secondArc)
  {
      // Both new arcs receive the same style string as the old arc.
      String style = oldArc.getVisualAttr().getStyle();
      firstArc.getVisualAttr ().setStyle(style);
      secondArc.getVisualAttr().setStyle(style);
  }
  
  /**
   * Copy XmlProperties from old one-arc to new two-arcs
   * @param firstArc the tail adjoined arc
   * @param secondArc the head adjoined arc
   */
  protected final void copyXmlDoc(ZField firstArc, ZField secondArc)
  {
    String xmlDoc = oldArc.getText(arcClass.fieldWithAspect(Aspects.XML));
    // The XML doc goes to the first arc unless the old arc is a simple push arc, and to the second
    // unless it is a pull arc. Both arcs can receive it. The text commands run immediately.
    if(! ClassFinderAssistant.getInstance().isSimplePushArcZClass(arcClass))
    {
      new ZFTextCommand(firstArc, Aspects.XML, xmlDoc, zFacade).execute();
    }
    if(! ClassFinderAssistant.getInstance().isPullArcZClass(arcClass))
    {
      new ZFTextCommand(secondArc, Aspects.XML, xmlDoc, zFacade).execute();
    }
  }

}
