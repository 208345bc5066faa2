/*
 * An undoable command that sets a field's visual dimension, notifies listeners of the field's
 * owner, and keeps the previous dimension so that undo can restore it. Undo only works after
 * execute has run, and the executed flag enforces that order.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;

import java.awt.Dimension;

public class ZFDimensionCommand extends ZFFieldCommand
{
  
  private Dimension dimension;

  
  public ZFDimensionCommand(ZField field, Dimension d,ZFacade zf)
  {
    super(field,zf);
    this.dimension = d;
  }

  public String toString() {
	return "ZFDimensionCommand("+field()+", "+dimension.toString()+")";
  }

  protected void performExecute() 
  {
    // saves the old dimension
    oldDimension = field().getVisualAttr().getDimension();

    // sets the new dimenisons
    field().getVisualAttr().setDimension(dimension);
    listeners().visualAttrChanged(field().getOwner(),field());
    // This flag is what lets performUndo tell that oldDimension has been captured.
    executed = true;
  }  

  private boolean executed = false;
  private Dimension oldDimension;

  public boolean isUndoable()
  {
	  return true;
  }
  
  protected void performUndo() 
  {
    // Undo before execute fails the assertion when assertions are on, and otherwise does nothing.
    if(!executed) {
      assert false : "Nothing to undo";
      return;
    }
    field().getVisualAttr().setDimension(oldDimension);
    listeners().visualAttrChanged(field().getOwner(),field());   
  }
  
  public Dimension getDimension() {
	// Returns a copy, so callers cannot change the dimension this command will apply.
	return new Dimension(dimension);
  }
  
}
