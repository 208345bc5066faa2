package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.IAttributeEditor;

/**
 * A close listener is notified when an editor dialog is going to close.
 */
public interface CloseListener 
{
  /**
   * Called with the return code of the editor dialog that is closing.
   */
  public void closed(IAttributeEditor.ReturnCode returnCode);
}
