/*
 * Contract between attribute controllers and the editors they open: the editor is shown, reports
 * committed values and its close result to registered listeners, and records whether a modal
 * dialog is open.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.listeners.CloseListener;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.listeners.CommitListener;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public interface IAttributeEditor {

  public void show();

  void setValue(String value);

  /**
   * Result of the browser, {@link Map} of attributeName, value
   * @return result of the browser
   */
  Map<String, String> getValue();
  
  IIvyProject getIvyProject();

  public void closeEditor(ReturnCode returnCode);
 
  public boolean isOpenModalDialog();
  
  public void setOpenModalDialog(boolean isOpen);
  
  public void addCommitListener(CommitListener listener);

  public void addCloseListener(CloseListener listener);
  
  /**
   * Close listeners receive one of these; the controller writes changes back only on SUBMIT.
   */
  public enum ReturnCode {
    SUBMIT, CANCEL
  }
}
