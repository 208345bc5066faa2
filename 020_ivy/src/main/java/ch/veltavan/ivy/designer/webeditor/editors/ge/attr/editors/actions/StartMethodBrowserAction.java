/*
 * Logic browser variant for choosing a start method. It is enabled unless the element has only the
 * default start method. It opens the browser on the start method already matched by the parent
 * editor. On submit or unbind it keeps the parent's matched method and return object in step with
 * its text. The parent part must be a StartMethodTextEditor, since each of these steps casts to
 * it.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.LogicBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.data.SelectedLogicElement;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.startmethod.MatchedStartMethod;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.StartMethodTextEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.LogicMappingUtil;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;

import org.w3c.dom.Element;

public class StartMethodBrowserAction extends LogicBrowserAction {

  public StartMethodBrowserAction(IAttributeEditorPart inputLine) {
    super(inputLine);
  }

  @Override
  protected void initialize(Element srcElement) {
    // Runs from the LogicBrowserAction constructor in place of its check for available logic.
    setEnabled(!LogicMappingUtil.isOnlyDefaultStartMethod(srcElement));
  }

  @Override
  protected BrowserResult browse() {
    // This browse does not call super, so it installs its own handler instead of the toString one.
    setSubmitHandler(this::handleSubmit);

    MatchedStartMethod matchedStartMethod = ((StartMethodTextEditor) getParent()).getMatchedStartMethod();
    LogicBrowser dialog =
            LogicBrowser.buildBrowserForStartMethod(getEditor().getShell(), getEditor().getSourceElement(),
                    matchedStartMethod);
    return new BrowserResult(dialog.open(), dialog.getSelection());
  }

  @Override
  protected void unbind() {
    // The base handler clears the text first; then the matched method and return object are reset
    // so no stale selection remains.
    super.unbind();
    StartMethodTextEditor textEditor = (StartMethodTextEditor) getParent();
    textEditor.setMatchedStartMethod(null);
    textEditor.setReturnObject(null);
  }

  private void handleSubmit(Object value) {
    // Any value becomes the return object; only a SelectedLogicElement also updates the matched
    // method, and its logic is cast to IUdMethodDesc. Other values leave the previous matched
    // method in place.
    getParent().setValue(value.toString());
    StartMethodTextEditor textEditor = (StartMethodTextEditor) getParent();
    textEditor.setReturnObject(value);
    if (value instanceof SelectedLogicElement) {
      SelectedLogicElement selectedLogicElement = (SelectedLogicElement) value;
      textEditor.setMatchedStartMethod((IUdMethodDesc) selectedLogicElement.getSelectedLogic());
    }
  }
}
