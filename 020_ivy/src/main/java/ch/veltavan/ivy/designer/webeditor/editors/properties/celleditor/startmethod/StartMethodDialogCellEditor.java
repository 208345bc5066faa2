/*
 * Cell editor for a start-method attribute that writes the method name and also rewrites the
 * element's parameter attributes. Opening the browser records the input parameters of the
 * currently matched method. Applying a choice keeps the full selection but stores only the method
 * name through the base class. On apply, the recorded parameter attributes are removed before the
 * attributes carried by the selection are written, and cancelling forgets the recorded parameters.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.startmethod;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.LogicBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.LogicMappingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.logic.LogicDialogCellEditor;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

public class StartMethodDialogCellEditor extends LogicDialogCellEditor
{
  /**
   * Holds the parameters whose attributes are removed on apply. It starts empty, so removal does
   * nothing until a matched method is found.
   */
  private List<IUdMethodParameterDesc> inputParams;
  private Object selection;

  public StartMethodDialogCellEditor(Composite parent, IDOMElement style)
  {
    super(parent, style);
    renewInputParameters();
  }

  @Override
  protected void setEnabledBrowserButton(IDOMElement element)
  {
    if (LogicMappingUtil.isOnlyDefaultStartMethod(element))
    {
      setDisableContextToBrowserButton();
    }
  }

  @Override
  protected LogicBrowser createLogicBrowser(String methodName)
  {
    // The list is reset first so that a browse with no matched method does not remove parameters
    // recorded by an earlier browse.
    renewInputParameters();
    IUdMethodDesc matchedMethod = StartMethodPropUtils.getMatchedStartMethod(methodName, getElement());
    if (matchedMethod != null)
    {
      inputParams = matchedMethod.getInputParameterDescriptions();
    }
    return StartMethodPropUtils.createLogicBrowser(getParent().getShell(), getElement(), matchedMethod);
  }
  
  @Override
  protected boolean isShowMessageDialog()
  {
    return false;
  }
  
  @Override
  protected Object applyValue(String oldValue, Object selection)
  {
    this.selection = selection;
    return super.applyValue(oldValue, StartMethodPropUtils.extractStartMethodName(selection));
  }
  
  @Override
  protected void fireApplyEditorValue()
  {
    StartMethodPropUtils.removeOldInputParamters(inputParams, getElement());
    StartMethodPropUtils.addNewInputParamerters(selection, getElement());
    super.fireApplyEditorValue();
  }
  
  @Override
  protected void applyCancel()
  {
    renewInputParameters();
  }
  
  private void renewInputParameters()
  {
    inputParams = new ArrayList<>();
  }
}
