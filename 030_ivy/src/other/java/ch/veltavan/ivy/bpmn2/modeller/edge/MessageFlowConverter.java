/*
 * Converts message flows, whose ends may not be among the converted nodes. A missing end is
 * replaced by a new message gate placed at the grid-rounded first or last waypoint of the flow's
 * diagram edge. The arc is created with connectWithMessageFlow instead of connectWithArc, so the
 * composite gate maps stay untouched. The shared course layout then runs, after which message
 * gates are brought to the front.
 */
package ch.veltavan.ivy.bpmn2.modeller.edge;

import ch.veltavan.ivy.bpmn2.EmfUtil;
import ch.veltavan.ivy.bpmn2.modeller.BaseElementConverter;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFSendToCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.visual.NodeVisualAttr;
import ch.veltavan.ivy.components.visual.util.GridUtil;

import java.awt.Point;

import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.InteractionNode;
import org.eclipse.bpmn2.MessageFlow;
import org.eclipse.bpmn2.di.BPMNEdge;

class MessageFlowConverter extends EdgeConverter
{

  @Override
  boolean canConvert(BaseElement element)
  {
    return element instanceof MessageFlow;
  }

  @Override
  public void convert(BaseElement element)
  {
    MessageFlow messageFlow = ((MessageFlow) element);
    InteractionNode sourceProxy = messageFlow.getSourceRef();
    // The source reference is resolved against the converted node elements; a null result is
    // treated below as an end outside the process.
    BaseElement source = EmfUtil.resolveFromCollection(env.nodeElementToZField.keySet(), sourceProxy);
    InteractionNode targetProxy = messageFlow.getTargetRef();
    BaseElement target = EmfUtil.resolveFromCollection(env.nodeElementToZField.keySet(), targetProxy);
    connectWithMessageFlowAndAppendBpmnEdgeCourseToArc(messageFlow, source, target);
  }

  private ZField connectWithMessageFlowAndAppendBpmnEdgeCourseToArc(MessageFlow messageFlow, BaseElement source,
          BaseElement target)
  {
    ZField start = env.nodeElementToZField.get(source);
    ZField end = env.nodeElementToZField.get(target);

    // Tests the resolved element, not the looked-up field, to decide that a gate must replace the
    // missing end.
    if (source == null)
    {
      // external ivy system source
      start = createMessageGate(getStartPoint(messageFlow));
    }
    if (target == null)
    {
      // external ivy system target
      end = createMessageGate(getEndPoint(messageFlow));
    }

    // Either end may be a freshly created gate rather than a converted node.
    ch.veltavan.ivy.components.ProcessBuilder.ConnectResult connectResult = env.converter.getProcessBuilder().connectWithMessageFlow(env.converter.getProcessZClass(), start, end);
    ZField arc = connectResult.getArc();
    BaseElementConverter.applyBpmnId(messageFlow, arc, env.converter);
    BaseElementConverter.applyDescription(messageFlow, arc, env.converter);
    BPMNEdge edge = env.converter.getBpmnModel().find().edgeFor(messageFlow);
    // Passes the fields directly, so ends that are gates, and not in the node map, still take part
    // in snapping.
    appendBpmnEdgeCourseToArc(edge, arc, target, start, end);
    return arc;
  }

  private ZField createMessageGate(Point position)
  {
    ZField messageGate = env.converter.getProcessBuilder().createMessageGate(env.converter.getProcessZClass());
    NodeVisualAttr visualNodeAttributes = (NodeVisualAttr) messageGate.getVisualAttr();
    visualNodeAttributes.position(position);
    return messageGate;
  }

  private Point getStartPoint(MessageFlow messageFlow)
  {
    return getWayPoint(messageFlow, 0);
  }

  private Point getEndPoint(MessageFlow messageFlow)
  {
    return getWayPoint(messageFlow, -1);
  }

  /**
   * A negative position counts from the end: -1 with 5 waypoints becomes index 4. The chosen point
   * is rounded to the grid on each axis. Throws a RuntimeException when the flow has no diagram
   * edge.
   */
  private Point getWayPoint(MessageFlow messageFlow, int position)
  {
    BPMNEdge edge = env.converter.getBpmnModel().find().edgeFor(messageFlow);
    if (edge == null)
    {
      throw new RuntimeException("Message flow is not represented in the graphical model.");
    }
    java.awt.Polygon wayPoints = convertWayPoints(edge.getWaypoint());
    if (position < 0)
    {
      position += wayPoints.npoints;
    }
    Point elementCenter = new Point(wayPoints.xpoints[position], wayPoints.ypoints[position]);
    Point elementCenterOnGrid = new Point(GridUtil.roundToGrid(elementCenter.x, env.converter.getGridSize().width),
            GridUtil.roundToGrid(elementCenter.y, env.converter.getGridSize().height));
    return elementCenterOnGrid;
  }

  /**
   * Runs after the base layout, which already brought the arc to the front. Bringing the gates
   * forward afterwards draws them over the arc.
   */
  @Override
  protected void appendBpmnEdgeCourseToArc(BPMNEdge edge, ZField arc, BaseElement target, ZField start, ZField end)
  {
    super.appendBpmnEdgeCourseToArc(edge, arc, target, start, end);
    if (isMessageGate(start))
    {
      ZFSendToCommand.sendToFront(start, env.converter.getZFacade()).execute();
    }
    if (isMessageGate(end))
    {
      ZFSendToCommand.sendToFront(end, env.converter.getZFacade()).execute();
    }
  }

  private boolean isMessageGate(ZField element)
  {
    if (ZClassType.valueOf(element.getZClass()) == ZClassType.MESSAGE_GATE)
    {
      return true;
    }
    return false;
  }
}
