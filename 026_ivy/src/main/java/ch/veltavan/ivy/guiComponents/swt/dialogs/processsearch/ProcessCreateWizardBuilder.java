/*
 * Opens the registered new-process wizard in a dialog, preset with a process kind, a calling
 * process and creation listeners collected through chained setters. open looks the wizard up by
 * NEW_PROCESS_WIZARD_ID, configures it and only then shows it, so setters must be called before
 * open. Presets reach only wizards that implement IProcessCreator; workbench wizards are also
 * initialised with the active editor's resource as selection.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.processsearch;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;

public class ProcessCreateWizardBuilder
{
  private final Shell shell;
  private ProcessKind processKind;
  /**
   * Handed to the wizard in insertion order on each open; the list is never cleared, so a second
   * open registers them again on the new wizard.
   */
  private final List<ProcessCreator.IProcessCreateListener> createListeners = new ArrayList<>();
  private IProcess callingProcess;

  public static ProcessCreateWizardBuilder create(Shell shell)
  {
    return new ProcessCreateWizardBuilder(shell);
  }

  private ProcessCreateWizardBuilder(Shell shell)
  {
    this.shell = shell;
  }

  public ProcessCreateWizardBuilder addListener(ProcessCreator.IProcessCreateListener listener)
  {
    createListeners.add(listener);
    return this;
  }

  public void open()
  {
    IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(IProcessCreator.NEW_PROCESS_WIZARD_ID);
    // When no wizard is registered under the id, open does nothing and raises no error.
    if (descriptor == null)
    {
      return;
    }
    try
    {
      IWizard wizard = descriptor.createWizard();
      configureWizard(wizard);
      WizardDialog wizardDialog = new WizardDialog(shell, wizard);
      wizardDialog.setTitle(wizard.getWindowTitle());
      wizardDialog.open();
    }
    catch (CoreException ex)
    {
      // Wizard creation failures reach the caller as an unchecked exception.
      throw new RuntimeException(ex);
    }
  }

  private void configureWizard(IWizard wizard)
  {
    IProcessCreator creatorWizard = null;
    if (wizard instanceof IProcessCreator)
    {
      creatorWizard = (IProcessCreator) wizard;
      // Kind and calling process are passed even when never set, in which case the wizard receives
      // null.
      creatorWizard.setProcessKind(this.processKind);
      creatorWizard.setCallingProcess(this.callingProcess);
      for (ProcessCreator.IProcessCreateListener listener : this.createListeners)
      {
        creatorWizard.addCreationListener(listener);
      }
    }
    if (wizard instanceof IWorkbenchWizard)
    {
      ((IWorkbenchWizard)wizard).init(PlatformUI.getWorkbench(), createSelection());
    }
  }

  private StructuredSelection createSelection()
  {
    IResource activeEditorResource = EclipseUiUtil.getActiveEditorResource();
    if (activeEditorResource == null)
    {
      // With no active editor resource the wizard gets an empty selection rather than null.
      return new StructuredSelection();
    }
    return new StructuredSelection(activeEditorResource);
  }

  public ProcessCreateWizardBuilder processKind(ProcessKind processKind)
  {
    this.processKind = processKind;
    return this;
  }

  public ProcessCreateWizardBuilder callingProcess(IProcess callingProcess)
  {
    this.callingProcess = callingProcess;
    return this;
  }
}
