/*
 * Adds the test project choices to the general new-project wizard state. These are the library
 * under test, set by the first wizard page, and the checked testing flavours, which the resource
 * creator installs in list order.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.test;

import ch.veltavan.ivy.designer.project.ui.wizard.NewIvyProjectWizardState;
import ch.veltavan.ivy.designer.project.ui.wizard.test.flavour.TestingFlavour;
import ch.veltavan.ivy.library.ILibraryConfiguration;

import java.util.ArrayList;
import java.util.List;

public class NewIvyTestProjectWizardState extends NewIvyProjectWizardState
{
  public ILibraryConfiguration testee;
  List<TestingFlavour> flavours = new ArrayList<>();
}
