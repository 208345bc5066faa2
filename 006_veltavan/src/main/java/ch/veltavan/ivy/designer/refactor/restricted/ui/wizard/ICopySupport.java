package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import ch.veltavan.ivy.designer.ui.wizard.restricted.IWizardSupport;

import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Contract of a resource support that needs a destination data.
 */
public interface ICopySupport extends IWizardSupport
{
  /**
   * @return The destination namespace that represents the new namespace of the expectedly to commence changes.
   */
  String getDestinationNamespace();

  /**
   * @return The destination name that represents the new name of the expectedly to commence changes.
   */
  String getDestinationName();

  /**
   * @return The destination project that identifies the new location.
   */
  String getDestinationProjectName();

  /**
   * Accepts input request from the user.<br>
   * The processed input was already pre-checked and may be passed down to the refactoring plug-in.
   * @param namespace the namespace the element should receive
   * @param name the name the element should receive
   * @param projectName The name of the project the element should be added
   * @return new status object including a status line that gives the user a visual feedback
   */
  RefactoringStatus setDestination(String namespace, String name, String projectName);
}
