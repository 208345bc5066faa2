/*
 * Fluent builder that collects options for the new user dialog wizard and then shows it in a
 * WizardDialog. The setters may be called in any order. open looks up the wizard for the chosen
 * view technology in the workbench new-wizard registry, hands the listeners and options to it if
 * it implements IUserDialogCreator, and initialises it with the active editor's project if it is a
 * workbench wizard.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog.IUserDialogCreator.DialogResource;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog.IUserDialogCreator.IUserDialogCreateListener;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;

public class UserDialogCreateWizardBuilder
{
  private final Shell shell;

  /**
   * Empty by default, which matches no case in createWizard and so falls back to the JSF wizard.
   */
  private String selectedViewTechnology = "";

  /**
   * Stays null unless set, and in that case the wizard is not told which technologies to offer.
   */
  private List<String> selectableViewTechnologies;

  /**
   * Listeners are passed to the wizard in the order they were added; adding the same listener
   * twice registers it twice.
   */
  private final List<IUserDialogCreateListener> createListeners = new ArrayList<>();

  private EnumSet<DialogResource> resourcesToOpenFinally;
  private IProcess callingProcess;

  public static UserDialogCreateWizardBuilder create(Shell shell)
  {
    return new UserDialogCreateWizardBuilder(shell);
  }

  private UserDialogCreateWizardBuilder(Shell shell)
  {
    this.shell = shell;
  }

  public UserDialogCreateWizardBuilder viewTechnology(String technologyIdentifier)
  {
    this.selectedViewTechnology = technologyIdentifier;
    return this;
  }

  public UserDialogCreateWizardBuilder selectableViewTechnologies(List<String> viewTechnologyFilters)
  {
    this.selectableViewTechnologies = viewTechnologyFilters;
    return this;
  }

  public UserDialogCreateWizardBuilder addListener(IUserDialogCreateListener listener)
  {
    this.createListeners.add(listener);
    return this;
  }

  public UserDialogCreateWizardBuilder resourcesToOpenFinally(EnumSet<DialogResource> resourcesToPreSelectForOpenOperation)
  {
    this.resourcesToOpenFinally = resourcesToPreSelectForOpenOperation;
    return this;
  }

  public UserDialogCreateWizardBuilder callingProcess(IProcess processWhoCallsTheUserDialog)
  {
    this.callingProcess = processWhoCallsTheUserDialog;
    return this;
  }

  public void open()
  {
    // The wizard is configured before the dialog is built, so listeners and options are in place
    // before it is shown.
    IWizard wizard = createWizard();
    configureWizard(wizard);
    WizardDialog wizardDialog = new WizardDialog(shell, wizard);
    wizardDialog.setTitle(wizard.getWindowTitle());
    wizardDialog.open();
  }

  @SuppressWarnings("restriction")
  private IWizard createWizard()
  {
    // For example, viewTechnology("JSFOffline") selects the offline wizard, while "JSF", the empty
    // default or any other id selects the JSF wizard.
    String wizardId = IUserDialogCreator.NEW_USER_DIALOG_WIZARD_JSF_ID;// the default
    switch (selectedViewTechnology)
    {
      case "JSF":
        wizardId = IUserDialogCreator.NEW_USER_DIALOG_WIZARD_JSF_ID;
        break;
      case "JSFOffline":
        wizardId = IUserDialogCreator.NEW_USER_DIALOG_WIZARD_JSF_OFFLINE_ID;
        break;
    }

    IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(wizardId);
    // A wizard id that is not registered, or a wizard that fails to instantiate, reaches the
    // caller of open as an unchecked RuntimeException.
    if (descriptor == null)
    {
      String msg = "No wizard with id '" + wizardId + "'found.";
      throw new RuntimeException(msg);
    }
    try
    {
      return descriptor.createWizard();
    }
    catch (CoreException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private void configureWizard(IWizard wizard)
  {
    if (wizard instanceof IUserDialogCreator)
    {
      IUserDialogCreator creatorWizard = (IUserDialogCreator) wizard;

      for (IUserDialogCreateListener listener : createListeners)
      {
        creatorWizard.addCreationListener(listener);
      }

      // Options left null were never set and are skipped, so the wizard is not told anything about
      // them.
      if (resourcesToOpenFinally != null)
      {
        creatorWizard.selectResourcesToOpenFinally(resourcesToOpenFinally);
      }

      if (callingProcess != null)
      {
        creatorWizard.setCallingProcess(callingProcess);
      }

      if (selectableViewTechnologies != null)
      {
        creatorWizard.selectableViewTechnologies(selectableViewTechnologies);
      }
    }
    if (wizard instanceof IWorkbenchWizard)
    {
      ((IWorkbenchWizard) wizard).init(PlatformUI.getWorkbench(), createSelection());
    }
  }

  private StructuredSelection createSelection()
  {
    // The selection holds the project of the resource in the active editor, or is empty when there
    // is no editor resource; this gives the wizard its project context.
    var activeEditorResource = EclipseUiUtil.getActiveEditorResource();
    if (activeEditorResource == null)
    {
      return new StructuredSelection();
    }
    var project = activeEditorResource.getProject();
    return new StructuredSelection(project);
  }
}
