/*
 * Declares one factory method that builds a JDT new-class wizard page for a project and a
 * fullClzName.
 */
package ch.veltavan.ivy.awtGuiComponents.actions;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.ui.wizards.NewClassWizardPage;

public interface INewClassWizardPageFactory
{

  NewClassWizardPage createNewClassWizardPage(IProject project, String fullClzName);

}
