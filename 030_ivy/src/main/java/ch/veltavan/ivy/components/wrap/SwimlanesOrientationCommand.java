/*
 * Undoable command that switches swimlanes between vertical and horizontal. Execute records the
 * current orientation, which may be null, and writes the new one only if it differs. Undo writes
 * the old one back under the same condition, so a command that changes nothing leaves the element
 * untouched in both directions.
 */
package ch.veltavan.ivy.components.wrap;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;

import java.util.Objects;

public class SwimlanesOrientationCommand extends ZFFieldCommand
{
  private Boolean oldOrientation;
  private Boolean newOrientation;
  
  public SwimlanesOrientationCommand(ZField f, boolean _orientation, ZFacade zf)
  {
    super(f, zf);
    newOrientation = _orientation;
  }

  @Override
  protected void performExecute() 
  {
    ElementInfoAccess xml = field().getXMLAccessObject();
    oldOrientation = xml.verticalSwimmlaneOrientation();
    if (!Objects.equals(oldOrientation, newOrientation))
    {
      xml.setSwimlanesVertical(newOrientation, zFacade());
    }
  }

  @Override
  protected void performUndo() 
  {
    ElementInfoAccess xml = field().getXMLAccessObject();
    if (!Objects.equals(oldOrientation, newOrientation))
    {
      xml.setSwimlanesVertical(oldOrientation, zFacade());
    }
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }
}
