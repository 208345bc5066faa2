/*
 * Contract for one kind of test-project setup: install creates or changes resources and returns
 * them, and getName defaults to the class's simple name.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.test.flavour;

import ch.veltavan.ivy.designer.project.ui.wizard.test.NewIvyTestProjectWizardState;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public interface TestingFlavour
{
  default String getName()
  {
    return getClass().getSimpleName();
  }
  
  List<IResource> install(IProject project, NewIvyTestProjectWizardState state) throws Exception;
}
