/*
 * Adds a method to a dialog after the user defines it in a wizard. The first method the wizard
 * returns supplies the signature of a new method start placed in free diagram space. An end is
 * placed to its right, the two are connected, and the process is saved. Data model failures from
 * the wizard or the save are rethrown as unchecked IvyRuntimeException.
 */
package ch.veltavan.ivy.dialog.jsf.quickfix.impl;

import ch.veltavan.ivy.designer.dialog.ui.interfaceeditor.wizard.NewMethodWizard;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.execution.util.UserDialogNavigationUtil;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.service.update.rule.SynchNameWithSignature;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.IvyRuntimeException;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Adds new method to opened or associated dialog
 */
public class MissingMethodCreator
{
  private final MissingMemberHelper memberHelper;
  private final IResource resource;

  public MissingMethodCreator(IResource resource)
  {
    this.resource = resource;
    memberHelper = new MissingMemberHelper(resource);
  }

  public void createMethod(final String methodName)
  {
    IUdMethodDesc[] methods = showInterfaceDialog(methodName);
    // A cancelled wizard or an empty result leaves the diagram unchanged; otherwise only element 0
    // is used and any further methods are ignored.
    if (methods == null || methods.length == 0)
    {
      return;
    }
    IUdMethodDesc method = methods[0];
    Position methodStartPosition = memberHelper.getFreeStartPoint();
    DiagramShape methodStart = memberHelper.createMethodStart(methodStartPosition);

    CallableStartEvent start = (CallableStartEvent) methodStart.getElement();
    SynchNameWithSignature startName = new SynchNameWithSignature(start);
    start.setSignature(method.getCallSignature());
    // The name is synced only after the signature is set, so the start's label is derived from the
    // new signature in its simple form.
    startName.synchWithSimpleSignature();

    Position methodEndPosition = memberHelper.getFreeEndPoint(methodStartPosition);
    DiagramShape methodEnd = memberHelper.createEnd(methodEndPosition);
    try
    {
      methodStart.edges().connectTo(methodEnd);
      memberHelper.process.save();
    }
    catch (ResourceDataModelException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  private IUdMethodDesc[] showInterfaceDialog(final String methodName)
  {
    IUserDialog userDialog = UserDialogNavigationUtil.getUserDialog(resource);

    NewMethodWizard wizard = new NewMethodWizard(userDialog, methodName);
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    WizardDialog dialog = new WizardDialog(shell, wizard);
    dialog.create();
    // In JFace, return code 0 is Window.OK; any other code is treated as a cancel and leads to
    // null.
    if (dialog.open() == 0)
    {
      try
      {
        return wizard.getMethods();
      }
      catch (ResourceDataModelException ex)
      {
        throw new IvyRuntimeException(ex);
      }
    }
    return null;
  }
}
