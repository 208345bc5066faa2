/*
 * Base class for editor tables whose editing is gated by an IModifyable. The can* overrides enable
 * add, remove and move only when the modifiable was mutable at construction and the base table
 * also allows the action. The should* hooks call canModify on each call, so that check is repeated
 * for every element that is added, removed or moved.
 */
package ch.veltavan.ivy.designer.ui.editor;

import ch.veltavan.ivy.guiComponents.swt.editors.IPageParent;
import ch.veltavan.ivy.guiComponents.swt.editors.TableEditorAbstract;

public abstract class AbstractModifiableTable<E> extends TableEditorAbstract<E>
{

  private final IModifyable fModifiable;
  private final boolean fIsEditable;

  public AbstractModifiableTable(IPageParent formPart, IModifyable modifiable, boolean showTableButtons)
  {
    super(formPart, 0, showTableButtons);
    fModifiable = modifiable;
    // Immutability is read once here; a later change is not reflected in the can* methods, only in
    // the canModify checks.
    fIsEditable = !modifiable.isImmutable();
  }

  protected boolean shouldAddElement()
  {
    return fModifiable.canModify();
  }
  
  protected boolean shouldRemoveElement(E element, int index)
  {
    return fModifiable.canModify();
  }

  protected boolean shouldMoveElement(E element, int from, int to)
  {
    return fModifiable.canModify();
  }

  @Override
  protected boolean canAddElement()
  {
    // Both the editable flag and the base class's own rule must allow adding; either one returning
    // false disables it.
    if (fIsEditable && super.canAddElement())
    {
      return true;
    }
    return false;    
  }
  
  @Override
  protected boolean canRemoveElement()
  {
    if (fIsEditable && super.canRemoveElement())
    {
      return true;
    }
    return false;    
  }
  
  @Override
  protected boolean canMoveElement()
  {
    if (fIsEditable && super.canMoveElement())
    {
      return true;
    }
    return false;    
  }

}
