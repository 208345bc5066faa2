/*
 * Undoable command that replaces the whole swimlane setup at once: labels, colours with gradients,
 * sizes and orientation. The new values are fixed at construction. Execute first records all
 * current values from the element's XML access object and then writes the new ones; undo writes
 * the recorded values back. The old fields are filled only in execute, so undo depends on execute
 * having run.
 */
package ch.veltavan.ivy.components.wrap;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.value.Color;

public class SwimlaneConfigureCommand extends ZFFieldCommand
{
  private String[] newLabels;
  private String[] oldLabels;
  
  private int[] newSizes;
  private int[] oldSizes;
  
  private Color[] newColors;  
  private Color[] oldColors;
  private boolean[] oldGradients;
  private boolean[] newGradients;
  
  private boolean newIsVertical;
  private boolean oldIsVertical;
  
  public SwimlaneConfigureCommand(ZField f, String[] newLabels, Color[] newColors, boolean[] newGradients, int[] newSizes, boolean isVertical, ZFacade zf)
  {
    super(f, zf);
    // The arrays are stored by reference, not copied, so changes the caller makes later reach
    // execute.
    this.newLabels = newLabels;
    this.newColors = newColors;
    this.newGradients = newGradients;
    this.newSizes = newSizes;
    this.newIsVertical = isVertical;
    if (newLabels.length != newColors.length)
    {
      System.out.println("ups");
    }
  }

  @Override
  protected void performExecute()
  {
    ElementInfoAccess xml = field().getXMLAccessObject();    
    oldLabels = xml.getSwimlaneLabels();
    oldColors = xml.getSwimlaneColors();
    oldGradients = xml.getSwimlaneGradients();
    oldSizes = xml.getSwimlaneSizes();
    // A null orientation counts as horizontal, so undo restores false rather than null.
    oldIsVertical = Boolean.TRUE.equals(xml.verticalSwimmlaneOrientation());
    
    xml.setSwimlaneLabels(newLabels, zFacade());
    xml.setSwimlaneColorsPlain(newColors, newGradients, zFacade());
    
    xml.setSwimlaneSizes(newSizes, zFacade());
    xml.setSwimlanesVertical(newIsVertical, zFacade());
  }

  @Override
  protected void performUndo()
  {
    ElementInfoAccess xml = field().getXMLAccessObject();
    // Undo writes the sizes before the colours, in a different order from execute.
    xml.setSwimlaneLabels(oldLabels, zFacade());
    xml.setSwimlaneSizes(oldSizes, zFacade());    
    xml.setSwimlaneColorsPlain(oldColors, oldGradients, zFacade());
    xml.setSwimlanesVertical(oldIsVertical, zFacade());
  }


  @Override
  public boolean isUndoable()
  {
    return true;
  }
}
