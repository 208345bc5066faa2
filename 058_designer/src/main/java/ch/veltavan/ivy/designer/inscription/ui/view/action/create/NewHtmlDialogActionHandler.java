/*
 * Handles the "newHtmlDialog" action for a dialog-calling element by opening the user dialog
 * creation wizard, limited to JSF-based view technologies. When the wizard reports a created
 * dialog, the listener points the caller at the new dialog's start, maps the creation parameters
 * onto the caller and marks the calling process changed. The element is modified only inside that
 * listener.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action.create;

import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.designer.inscription.ui.view.action.SwtInscriptionActionHandler;
import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog.IUserDialogCreator;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog.UserDialogCreateWizardBuilder;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.process.config.activity.call.ProcessCallParameterMapper;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.activity.DialogCaller;
import ch.veltavan.ivy.process.model.element.activity.UserTask;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class NewHtmlDialogActionHandler extends SwtInscriptionActionHandler
{
  private static final String ID = "newHtmlDialog";

  @Override
  public String kindId()
  {
    return ID;
  }

  @Override
  protected void swtRunnable(ElementSelection<BaseElement> selection, ActionContext action)
  {
    BaseElement baseElement = selection.element().get();
    // Elements that are not DialogCallers end the action without opening a wizard.
    if (!(baseElement instanceof DialogCaller))
    {
      return;
    }
    var dialogCaller = (DialogCaller)baseElement;
    IProcess caller = selection.rdm().get();
    UserDialogCreateWizardBuilder.create(EclipseUiUtil.getShell())
    .selectableViewTechnologies(viewTechnologies(dialogCaller))
    .resourcesToOpenFinally(EnumSet.noneOf(IUserDialogCreator.DialogResource.class))
    .callingProcess(caller)
    .addListener(newTarget -> {
      // The caller is updated before fireChange, so the process is flagged only after the element
      // has its new target and mappings.
      selectCreatedDialog(dialogCaller, newTarget);
      fireChange(caller);
    }).open();
  }

  private void selectCreatedDialog(DialogCaller caller, DialogCreationParameters params)
  {
    // The new target combines the created dialog's id with a reference to its start method
    // signature.
    UserDialogStart newTarget = new UserDialogStart(UserDialogId.create(params.getDialogId()),
        params.getStartMethodSignature().toReference());
    ProcessCallParameterMapper mapper = new ProcessCallParameterMapper(caller);
    // Parameter mappings from the wizard are applied to the caller before the new target dialog is
    // set on it.
    mapper.mapParams(params.getProcessCreationMappings());
    caller.setTargetDialog(newTarget);
  }

  private static List<String> viewTechnologies(DialogCaller caller)
  {
    // The JSF-based list is copied into a new ArrayList, so the remove below never changes the
    // shared constant.
    List<String> techs = new ArrayList<>(IvyConstants.ViewTechnology.JSFBASED);
    // Only a UserTask keeps "JSFOffline". Any other DialogCaller is offered the JSF-based list
    // minus that entry; for example, a list of three with "JSFOffline" becomes two.
    if (!(caller instanceof UserTask))
    {
      techs.remove("JSFOffline");
    }
    return techs;
  }
}
