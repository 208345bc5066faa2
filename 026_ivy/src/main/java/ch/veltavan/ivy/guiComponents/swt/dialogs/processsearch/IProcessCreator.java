/*
 * Lets a new-process wizard receive the process kind, creation listeners and calling process;
 * NEW_PROCESS_WIZARD_ID is the id under which ProcessCreateWizardBuilder looks the wizard up.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.processsearch;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;

public interface IProcessCreator
{
  String NEW_PROCESS_WIZARD_ID = "ch.veltavan.ivy.designer.process.ui.wizard.NewIvyProcessWizard";

  void setProcessKind(ProcessKind kind);

  void addCreationListener(ProcessCreator.IProcessCreateListener processCreateListener);

  void setCallingProcess(IProcess callingProcess);
}
