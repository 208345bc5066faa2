/*
 * Undoable command that recolours one swimlane. Execute records the current colour and gradient
 * arrays and writes copies in which only the entry at index is replaced; undo writes the recorded
 * arrays back.
 */
package ch.veltavan.ivy.components.wrap;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.value.Color;

public class SwimlaneChangeColorCommand extends ZFFieldCommand
{
  private int     index;
  private Color[] oldColors;
  private Color   newColor;
  private boolean[] oldGradients;
  private boolean newGradient;
  
  public SwimlaneChangeColorCommand(ZField f, int index, Color newColor, boolean newGradient, ZFacade zf)
  {
    super(f, zf);
    this.index = index;
    this.newColor = newColor;
    this.newGradient = newGradient;
  }

  @Override
  protected void performExecute() 
  {
    ElementInfoAccess xml = field().getXMLAccessObject();    
    oldColors = xml.getSwimlaneColors();
    oldGradients = xml.getSwimlaneGradients();
    // Cloning keeps oldColors and oldGradients unchanged for undo. index must lie within both
    // arrays, or the assignment throws ArrayIndexOutOfBoundsException. Example: index 1 with three
    // lanes changes only the second lane.
    Color[] newColors = oldColors.clone();
    newColors[index] = newColor;
    boolean[] newGradients = oldGradients.clone();
    newGradients[index] = newGradient;
    xml.setSwimlaneColorsPlain(newColors, newGradients, zFacade());
  }

  @Override
  protected void performUndo() 
  {
    ElementInfoAccess xml = field().getXMLAccessObject();        
    xml.setSwimlaneColorsPlain(oldColors, oldGradients, zFacade());    
  }


  @Override
  public boolean isUndoable()
  {
    return true;
  }
}
