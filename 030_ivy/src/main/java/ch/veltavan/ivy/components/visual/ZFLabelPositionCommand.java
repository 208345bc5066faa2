/*
 * Sets a node's label offset relative to the node. Static helpers compute standard offsets from
 * the node size through LabelCalc and test the current offset. Execute saves the previous offset
 * and writes the new one through NodeVisualAttr; undo writes the saved one back.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.LabelCalc;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;

public class ZFLabelPositionCommand extends ZFFieldCommand
{
  private final PositionDelta position;
  private PositionDelta oldPosition;

  public static ZFLabelPositionCommand createBottomCenterPositionCommand(ZField field, ZFacade zFacade)
  {
    // Uses the node's current size, so the offset fits the element as it is now.
    PositionDelta newPosition = new LabelCalc(field.getVisualAttr().getSize()).bottomCenteredLabel();
    return new ZFLabelPositionCommand(field, newPosition, zFacade);
  }

  public static ZFLabelPositionCommand createAutoSouthEastPositionCommand(ZField field, Size newElementSize,
          ZFacade zFacade)
  {
    // Takes the size as an argument, so the offset can be computed for a size not yet applied to
    // the element.
    return new ZFLabelPositionCommand(field, new LabelCalc(newElementSize).southEast(), zFacade);
  }

  public static boolean isLabelPositionBottomCentered(ZField field)
  {
    return new LabelCalc(field.getVisualAttr().getSize()).isBottomCentered(field.getVisualAttr().getRelativeLabelPosition());
  }

  /**
   * Wrapped text is centred in the element, so its label starts left of the element's centre.
   */
  public static boolean isLabelPositionWrapped(ZField field)
  {
    // For example, an offset with dx of -10 counts as wrapped, while one with dx of 0 or more does
    // not.
    return field.getVisualAttr().getRelativeLabelPosition().dx < 0;
  }

  public ZFLabelPositionCommand(ZField field, PositionDelta position, ZFacade zf)
  {
    super(field, zf);
    this.position = position;
  }

  @Override
  public String toString()
  {
    return "ZFLabelPositionCommand(" + field() + position + ")";
  }

  @Override
  protected void performExecute()
  {
    // Writing goes through a cast to NodeVisualAttr; with any other attribute type the command
    // fails with an exception before anything changes.
    oldPosition = field().getVisualAttr().getRelativeLabelPosition();
    ((NodeVisualAttr) field().getVisualAttr()).setRelativeLabelPosition(position);
    listeners().visualAttrChanged(field().getOwner(), field());
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }

  @Override
  protected void performUndo()
  {
    // Undo before execute, or when no offset was set before, changes nothing and sends no
    // notification.
    if (oldPosition == null)
    {
      return;
    }
    ((NodeVisualAttr) field().getVisualAttr()).setRelativeLabelPosition(oldPosition);
    listeners().visualAttrChanged(field().getOwner(), field());
  }

  public PositionDelta getPosition()
  {
    return position;
  }
}
