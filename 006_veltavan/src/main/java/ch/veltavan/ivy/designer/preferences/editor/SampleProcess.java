/*
 * Builds a small sample process in memory, a request start linked through a user task to a task
 * end, styled and laid out for drawing through IDrawableProcess. The constructor creates the
 * environment, then fixes the area, then builds the process, because the layout reads the area
 * size.
 */
package ch.veltavan.ivy.designer.preferences.editor;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.style.ElementStyle;
import ch.veltavan.ivy.designer.process.image.IDrawableProcess;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.element.activity.UserTask;
import ch.veltavan.ivy.process.model.element.event.end.TaskEnd;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory.MemoryProcessEnvironment.Key;

import java.awt.Dimension;
import java.awt.Rectangle;

class SampleProcess implements IDrawableProcess
{
  /**
   * Lower bound for the area; a 200x300 hint becomes 321x300.
   */
  private static final Dimension MIN_NET_SIZE = new Dimension(321, 180);
  /**
   * Margin that keeps the start away from the top and left edges and the end away from the far
   * edge.
   */
  private static final int MIN_BORDER_DISTANCE = 64;

  private Rectangle netArea;
  private MemoryProcessFactory.MemoryProcessEnvironment environment;

  SampleProcess(ElementStyle style, Rectangle areaHint)
  {
    environment = MemoryProcessFactory.MemoryProcessEnvironment.create().style(style).toEnvironment();
    netArea = new Rectangle(areaHint.x, areaHint.y,
        Math.max(MIN_NET_SIZE.width, areaHint.width),
        Math.max(MIN_NET_SIZE.height, areaHint.height));
    buildProcess(style);
  }

  private void buildProcess(ElementStyle style)
  {
    ch.veltavan.ivy.process.model.Process process = ProcessElementFactory.createInMemory(environment);
    Diagram diagram = process.getDiagram();
    DiagramShape start = diagram.add().shape(RequestStart.class).at(MIN_BORDER_DISTANCE, MIN_BORDER_DISTANCE);
    // The end is placed before the task because the task's position is derived from both the start
    // and end bounds.
    DiagramShape end = diagram.add().shape(TaskEnd.class).at(findEndPositionCloseToBorder(style));
    DiagramShape task = diagram.add().shape(UserTask.class).at(findCenterPositionBetween(start, end, style));
    start.edges().connectTo(task);
    task.edges().connectTo(end);
  }

  private Position findEndPositionCloseToBorder(ElementStyle style)
  {
    Position endPos = new Position(MIN_BORDER_DISTANCE, MIN_BORDER_DISTANCE);
    // Vertical swimlanes make the flow run downward, so the end moves to the bottom; otherwise it
    // moves right. In a 321x300 area the end lands at (64, 236) or (257, 64).
    if (style.hasVerticalSwimlanes())
    {
      return endPos.moveToY(netArea.height - MIN_BORDER_DISTANCE);
    }
    return endPos.moveToX(netArea.width - MIN_BORDER_DISTANCE);
  }

  private Position findCenterPositionBetween(DiagramShape start, DiagramShape end, ElementStyle style)
  {
    Position startPos = start.getBounds().getCenter();
    Position endPos = end.getBounds().getCenter();
    // The task keeps the start center on the cross axis and takes the midpoint on the flow axis;
    // centers at x 80 and 280 give x 180.
    Position taskPos = startPos;
    if (style.hasVerticalSwimlanes())
    {
      return taskPos.moveToY(startPos.getY() + (endPos.getY() - startPos.getY()) / 2);
    }
    return taskPos.moveToX(startPos.getX() + (endPos.getX() - startPos.getX()) / 2);
  }
  
  @Override
  public Rectangle getNetArea()
  {
    return netArea;
  }

  @Override
  public ZFacade getFZFacade()
  {
    return environment.getEnv(Key.FACADE);
  }

  @Override
  public ZObject getProcess()
  {
    // The built process is not kept in a field; its root object is read back from the
    // environment's module through the same facade.
    return environment.<ComponentModule>getEnv(Key.MODULE).getRootZObject(getFZFacade());
  }
}
