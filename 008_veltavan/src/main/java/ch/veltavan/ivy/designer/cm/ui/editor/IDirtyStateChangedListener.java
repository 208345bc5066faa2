/*
 * Callback receiving each dirty-state change with its locale and kind.
 */
package ch.veltavan.ivy.designer.cm.ui.editor;

public interface IDirtyStateChangedListener
{

  void stateChanged(DirtyStateChangedEvent e);
  
}
