/*
 * An undoable command that replaces a field's visual icon, keeps the previous icon for undo, and
 * notifies listeners of the field's owner after each change. Before it executes, a field that has
 * an owner is checked for read-only through its module; a field without an owner skips that check.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.awtExt.icons.BpmnIcon;
import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;

public class ZFFieldIconCommand extends ZFFieldCommand 
{
  private BpmnIcon oldIcon = null;
  private BpmnIcon icon;
  
  public ZFFieldIconCommand(ZField field, BpmnIcon _icon, ZFacade zf)
  {
    super(field,zf);
    icon = _icon;
  }
  
	public boolean isUndoable()
	{
		return true;
	}

	public String toString() {
	  return "ZFFieldIconCommand("+field()+"; icon: "+icon+")"; 
	}
	
	protected void performExecute()
	{
    // The previous icon is captured at execute time, not at construction, so undo restores
    // whatever the field held just before the change.
    oldIcon = field().getVisualAttr().getIcon();
    field().getVisualAttr().setIcon(icon);
    listeners().visualAttrChanged(field().getOwner(), field());		
	}

  protected void performUndo() 
  {
    field().getVisualAttr().setIcon(oldIcon);
    listeners().visualAttrChanged(field().getOwner(), field());       
  }
	
  protected void preExecute() 
  {
    if (field().getOwner() == null)
    {
      return;
    }
    testReadOnly(getModule());
  }
}
