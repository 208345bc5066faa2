/*
 * Logic smart button for a start method whose input parameters are kept on the element. browse
 * finds the start method that matches the current text, remembers its input parameters and the
 * element, and opens a browser for it. submit removes those remembered parameters, adds the ones
 * from the new value, and passes only the extracted method name on to the normal submit. Because
 * submit relies on that state, browse must run first, as run ensures.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.LogicBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.AbstractSmartButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.startmethod.StartMethodPropUtils;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.ToolBar;
import org.w3c.dom.Element;

public class StartMethodSmartButton extends LogicSmartButton
{
  private Element element;
  private List<IUdMethodParameterDesc> inputParameters;

  public StartMethodSmartButton(AbstractSmartButtonDialogField dialogField, ToolBar toolBar)
  {
    super(dialogField, toolBar);
  }

  @Override
  protected BrowserResult browse(Element element)
  {
    // A fresh list on each browse, so only the parameters of the method matched this time are
    // recorded; it stays empty when nothing matches.
    inputParameters = new ArrayList<>();
    this.element = element;
    String oldValue = getValue();
    IUdMethodDesc matchedMethod = StartMethodPropUtils.getMatchedStartMethod(oldValue, element);
    if (matchedMethod != null) {
      inputParameters.addAll(matchedMethod.getInputParameterDescriptions());
    }
    LogicBrowser browser = StartMethodPropUtils.createLogicBrowser(getShell(), element, matchedMethod);
    int resultCode = browser.open();
    return new BrowserResult(resultCode, browser.getSelection());
  }

  @Override
  protected void submit(Object value)
  {
    StartMethodPropUtils.removeOldInputParamters(inputParameters, element);
    StartMethodPropUtils.addNewInputParamerters(value, element);
    super.submit(StartMethodPropUtils.extractStartMethodName(value));
  }

  @Override
  public void unbind()
  {
    // The list is null until browse has run once, so unbinding before any browse skips the
    // removal.
    if (inputParameters != null) {
      StartMethodPropUtils.removeOldInputParamters(inputParameters, element);
    }
    super.unbind();
  }
}
