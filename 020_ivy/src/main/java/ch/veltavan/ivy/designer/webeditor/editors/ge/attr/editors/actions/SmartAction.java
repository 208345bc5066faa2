/*
 * Base for toolbar actions that open a browser dialog and write its result into an attribute
 * editor part. run flags the editor as showing a modal dialog and calls the subclass's browse. An
 * OK code then goes to the submit handler and code 3 to the unbind handler; other codes do
 * nothing. Handlers default to setting or clearing the value, and subclasses may replace them,
 * often inside browse just before run uses them.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.AbstractCompositeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

public abstract class SmartAction extends Action {

  private IAttributeEditorPart fParent;
  private ISubmitHandler fSubmitHandler;
  private IUnbindHandler fUnbindHandler;

  public static interface ISubmitHandler {
    public void submit(Object value);
  }

  public static interface IUnbindHandler {
    public void unbind();
  }

  public SmartAction(IAttributeEditorPart parent) {
    fParent = parent;
    // Null stays null; any other object is stored via String.valueOf, e.g. an Integer 5 becomes
    // "5".
    fSubmitHandler = (value) -> fParent.setValue(value == null ? null : String.valueOf(value));
    // Unbinding clears to an empty string, not null.
    fUnbindHandler = () -> fParent.setValue("");
  }

  protected abstract BrowserResult browse();

  @Override
  public void run() {
    try {
      getEditor().setOpenModalDialog(true);

      BrowserResult result = browse();
      switch (result.getReturnCode()) {
        case Window.OK:
          submit(result.getReturnObject());
          break;
        case 3: // browser requested to remove the binding
          unbind();
          break;
      }
    } finally {
      // In finally so focus returns and the modal flag is reset even when browse or a handler
      // throws.
      getParent().setFocus();
      getEditor().setOpenModalDialog(false);
    }
  }

  protected IAttributeEditorPart getParent() {
    return fParent;
  }

  protected Shell getShell() {
    return getEditor().getShell();
  }

  protected Element getSourceElement() {
    return getEditor().getSourceElement();
  }

  public void setSubmitHandler(ISubmitHandler listener) {
    fSubmitHandler = listener;
  }

  public void setUnbindHandler(IUnbindHandler listener) {
    fUnbindHandler = listener;
  }

  protected void submit(Object value) {
    fSubmitHandler.submit(value);
  }

  protected void unbind() {
    fUnbindHandler.unbind();
  }

  protected AbstractCompositeEditor getEditor() {
    return fParent.getAttributeEditor();
  }

}
