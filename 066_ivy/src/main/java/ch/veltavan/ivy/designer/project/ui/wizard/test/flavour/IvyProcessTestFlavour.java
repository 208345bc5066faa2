/*
 * Installs a process-test sample into a new test project. It looks up the first startable request
 * start in the tested project and fills the template's process and start placeholders from it, or
 * from fixed defaults. It then writes the Java file under src_test and adds the unit-test
 * dependency to pom.xml. The static helpers are package-visible so the web-test flavour can reuse
 * the startable-process lookup.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.test.flavour;

import ch.veltavan.ivy.designer.project.maven.MissingUnitTestClasspathFix;
import ch.veltavan.ivy.designer.project.ui.wizard.test.NewIvyTestProjectWizardState;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.model.Project;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.Strings;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.ltk.core.refactoring.Change;

@SuppressWarnings("restriction")
public class IvyProcessTestFlavour implements TestingFlavour
{
  private static final Logger LOGGER = Logger.getLogger(IvyProcessTestFlavour.class);

  @Override
  public String getName()
  {
    return "IvyProcessTest";
  }

  @Override
  public List<IResource> install(IProject project, NewIvyTestProjectWizardState state) throws Exception
  {
    // The simple name SampleProcessTest also selects the template resource SampleProcessTest.txt
    // and names the generated file.
    var sampleCreator = JavaFileCreator.createTest(project, new QualifiedType(state.defaultNamespace, "SampleProcessTest"));
    Optional<RequestStart> start = findStartableProcess(state.testee.project());
    // An empty start, whether no startable process exists or the lookup failed, falls back to
    // "MyProcess" and "start.ivp".
    sampleCreator.setProperty("bpmProcess", processPath(start).orElse("MyProcess"));
    sampleCreator.setProperty("bpmStart", startName(start).orElse("start.ivp"));
    IFile processTst = sampleCreator.run();
    IFile pomXml = project.getFile("pom.xml");
    Change change = MissingUnitTestClasspathFix.addUnitTestDependency(pomXml);
    // The change is applied at once with no progress monitor, so pom.xml is already modified when
    // it is returned next to the generated test.
    change.perform(null);
    return List.of(processTst, pomXml);
  }

  static Optional<String> processPath(Optional<RequestStart> start)
  {
    return start.map(s -> s.getRequestPath().getProcessName().getName());
  }

  static Optional<String> startName(Optional<RequestStart> start)
  {
    // Newlines in the element name become the two characters backslash and n, so a name like "a"
    // newline "b" is inserted as "a\nb" on a single template line.
    return start
     .map(BaseElement::getName)
     .map(name -> Strings.CS.replace(name, "\n", "\\n"));
  }

  static Optional<RequestStart> findStartableProcess(Project testee)
  {
    try
    {
      var processes = IProcessManager.instance().getProjectDataModelFor(testee).getAllProcesses(ProcessKind.NORMAL);
      // The first NORMAL process, in the returned order, whose deep search finds a startable
      // request start gives the result.
      return processes.stream()
        .map(proc -> proc.getModel().search().type(RequestStart.class).<RequestStart>and(s -> s.getRequest().isStartable()).findOneDeep())
        .filter(Objects::nonNull)
        .findFirst();
    }
    catch (Exception ex)
    {
      // Any failure is logged and reported as empty, so install continues with the default names
      // instead of aborting.
      LOGGER.error("Failed to retrieve startable processes under test", ex);
    }
    return Optional.empty();
  }
}
