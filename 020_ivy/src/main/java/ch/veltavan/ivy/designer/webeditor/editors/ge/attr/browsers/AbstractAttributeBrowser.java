/*
 * Base for dialog-backed attribute editors: holds the shell and source element, keeps commit and
 * close listeners in registration order, and passes events to them. Subclasses call commit with an
 * attribute map and then closeEditor. getValue and getIvyProject return null unless overridden.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.IAttributeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.listeners.CloseListener;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.listeners.CommitListener;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

public abstract class AbstractAttributeBrowser implements IAttributeEditor {
 
  /**
   * Set by subclasses around their modal dialog; here it is only stored and reported.
   */
  private boolean fIsOpenModalDialog;
  private List<CommitListener> fCommitListeners = new ArrayList<>();
  private List<CloseListener> fCloseListeners = new ArrayList<>();
  private Shell fShell;
  private Element fScrElement;

  protected AbstractAttributeBrowser(Shell shell, Element srcElement) {
    this.fShell = shell;
    this.fScrElement = srcElement;
  }

  @Override
  public Map<String, String> getValue() {
    return null;
  }

  @Override
  public IIvyProject getIvyProject() {
    return null;
  }
  
  @Override
  public boolean isOpenModalDialog() {
    return fIsOpenModalDialog;
  }

  @Override
  public void setOpenModalDialog(boolean isOpen) {
    fIsOpenModalDialog = isOpen;
  }
  

  @Override
  public void addCommitListener(CommitListener listener) {
    this.fCommitListeners.add(listener);
  }

  @Override
  public void addCloseListener(CloseListener listener) {
    this.fCloseListeners.add(listener);
  }

  @Override
  public void closeEditor(ReturnCode code) {
    for (CloseListener listener : fCloseListeners) {
      listener.closed(code);
    }
  }

  /**
   * Hands the same map to each commit listener in registration order; subclasses call this before
   * closeEditor so listeners see the values first.
   */
  protected void commit(Map<String, String> valueMap) {
    for (CommitListener listener : fCommitListeners) {
      listener.commited(valueMap);
    }
  }
  
  protected Shell getShell() {
    return fShell;
  }
  
  protected Element getSourceElement() {
    return fScrElement;
  }
    
}
