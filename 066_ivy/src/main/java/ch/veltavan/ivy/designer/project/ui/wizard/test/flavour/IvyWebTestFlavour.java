/*
 * Installs a web integration test sample. It reuses the process-test flavour's search for the
 * first startable request start to fill the template's start link, and sets a headless flag from a
 * system property. It then writes SampleWebIT under src_test and adds the web-test dependency to
 * pom.xml.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.test.flavour;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.project.maven.MissingWebTestClasspathFix;
import ch.veltavan.ivy.designer.project.ui.wizard.test.NewIvyTestProjectWizardState;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.ltk.core.refactoring.Change;

@SuppressWarnings("restriction")
public class IvyWebTestFlavour implements TestingFlavour
{
  @Override
  public String getName()
  {
    return "IvyWebTest";
  }

  @Override
  public List<IResource> install(IProject project, NewIvyTestProjectWizardState state) throws Exception
  {
    JavaFileCreator testCreator = JavaFileCreator.createTest(project, new QualifiedType(state.defaultNamespace, "SampleWebIT"));
    Optional<RequestStart> startableProcess = IvyProcessTestFlavour.findStartableProcess(state.testee.project());
    // Without a startable process, the link is the tested project's process model version name,
    // followed by a fixed process path segment and start.ivp.
    testCreator.setProperty("startLink", getLink(startableProcess)
            .orElseGet(() -> IProcessModelVersion.of(state.testee.project()).getName()+"/154616078A1D629D/start.ivp"));
    // The system property ivy.test.default.headless is passed through as text; when it is unset,
    // the template receives "false".
    testCreator.setProperty("headless", System.getProperty("ivy.test.default.headless", "false"));
    IFile ivyTst = testCreator.run();
    IFile pomXml = project.getFile("pom.xml");
    Change change = MissingWebTestClasspathFix.addWebTestDependency(pomXml);
    change.perform(null);
    return List.of(ivyTst, pomXml);
  }

  private static Optional<String> getLink(Optional<RequestStart> start)
  {
    return start.map(s -> s.getRequestPath().getLinkPath());
  }
}
