/*
 * Installs the plain test flavour. It writes SampleIvyTest from its template into src_test, with
 * only the package and doc-URL placeholders that JavaFileCreator presets. It then adds the
 * unit-test dependency to pom.xml by performing the returned change immediately.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.test.flavour;

import ch.veltavan.ivy.designer.project.maven.MissingUnitTestClasspathFix;
import ch.veltavan.ivy.designer.project.ui.wizard.test.NewIvyTestProjectWizardState;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.ltk.core.refactoring.Change;

@SuppressWarnings("restriction")
public class IvyTestFlavour implements TestingFlavour
{
  @Override
  public String getName()
  {
    return "IvyTest";
  }
  
  @Override
  public List<IResource> install(IProject project, NewIvyTestProjectWizardState state) throws Exception
  {
    var ivyTstCreator = JavaFileCreator.createTest(project, new QualifiedType(state.defaultNamespace, "SampleIvyTest"));
    IFile ivyTst = ivyTstCreator.run();
    IFile pomXml = project.getFile("pom.xml");
    Change change = MissingUnitTestClasspathFix.addUnitTestDependency(pomXml);
    change.perform(null);
    // Both the generated test and the changed pom.xml are reported as installed resources.
    return List.of(ivyTst, pomXml);
  }
}
