/*
 * Pastes the clipboard's shapes into a target diagram at a grid-aligned offset near the mouse.
 * execute computes the delta and moves the clipboard shapes themselves by it through MoveCommand.
 * It then asks the clipboard's operator to paste them into the target diagram and selects the
 * copies it returns.
 */
package ch.veltavan.ivy.process.edit.command.crud;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.LayoutService;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;

import java.util.Collection;

public final class PasteCommand extends AbstractCommand<Collection<DiagramShape>>
{
  /**
   * One grid step of 8 is used both for snapping and as the default paste offset.
   */
  private final static int GRID_SIZE = 8;
  private final static PositionDelta MINIMAL_DELTA = new PositionDelta(GRID_SIZE, GRID_SIZE);

  private final Diagram clipboard;
  private final Position mousePosition;
  private final Diagram pasteDiagram;

  public PasteCommand(Diagram clipboard, Position mousePosition, Diagram pasteDiagram)
  {
    super("Paste Element(s)");
    this.clipboard = clipboard;
    this.mousePosition = mousePosition;
    this.pasteDiagram = pasteDiagram;
  }

  @Override
  public Collection<DiagramShape> execute(Command.Editor editor)
  {
    var shapesToCopy = clipboard.getShapes();
    var insertPosition = calculateDelta(mousePosition, shapesToCopy, pasteDiagram.layout().getSize());
    new MoveCommand(insertPosition, shapesToCopy).execute(editor);
    var copyiedShapes = clipboard.operator().paste(shapesToCopy, pasteDiagram);
    editor.select(copyiedShapes);
    return copyiedShapes;
  }

  private static PositionDelta calculateDelta(Position mousePosition, Collection<DiagramShape> shapes, Size diagramSize)
  {
    if (shapes.isEmpty())
    {
      return MINIMAL_DELTA;
    }
    var originalPosition = LayoutService.computeBounds(shapes);
    // Without a mouse position the block's own top-left is the target, so the difference is zero
    // and the default offset applies.
    var mouseX = (mousePosition != null) ? mousePosition.getX() : originalPosition.getLeftX();
    var mouseY = (mousePosition != null) ? mousePosition.getY() : originalPosition.getTopY();
    // Clamps the block so it ends one grid step inside the edge. For example, with diagram width
    // 800, block width 200 and mouse x 700, x becomes 800 - 200 - 8 = 592.
    if (mouseX + originalPosition.getWidth() > diagramSize.getWidth())
    {
      mouseX = diagramSize.getWidth() - originalPosition.getWidth() - GRID_SIZE;
    }
    if ((mouseY + originalPosition.getHeight() > diagramSize.getHeight()))
    {
      mouseY = diagramSize.getHeight() - originalPosition.getHeight() - GRID_SIZE;
    }

    var xv = GRID_SIZE;
    var yv = GRID_SIZE;
    // When the target is within one grid step of the original on both axes, the paste uses offset
    // (8, 8) so it does not land on top of the original.
    if (Math.abs(mouseX - originalPosition.getLeftX()) > xv
            || Math.abs(mouseY - originalPosition.getTopY()) > yv)
    {
      xv = deltaOnGrid(mouseX, originalPosition.getLeftX());
      yv = deltaOnGrid(mouseY, originalPosition.getTopY());
    }
    return new PositionDelta(xv, yv);
  }

  /**
   * Positive differences round up to a multiple of 8: 13 gives offset 5, so 13 + 8 - 5 = 16.
   * Java's remainder keeps the sign, so -13 gives -5 and the result is -8, rounding toward zero.
   * Exact multiples stay unchanged.
   */
  private static int deltaOnGrid(int mousePos, int origPos)
  {
    var delta = mousePos - origPos;
    var offset = delta % GRID_SIZE;
    return delta + ((offset > 0) ? GRID_SIZE : 0) - offset;
  }
}
