/*
 * Extends standard project creation for test projects. After the base project exists, it enables
 * the Maven nature on each required library's project, creates src_test, runs a config-only Maven
 * update and installs each selected testing flavour, recording the installed resources in created.
 * The first created Java file is then opened later through SwtRunnable.execAsync, and a forced
 * Maven update runs as an asynchronous job. addDeploymentInformation also registers src_test as
 * the test source in the library's POM model.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.test;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.designer.m2e.M2eProjectIntegration;
import ch.veltavan.ivy.designer.project.ui.wizard.NewProjectResourceCreator;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.restricted.PomModelManipulator;
import ch.veltavan.ivy.project.m2e.MavenNature;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.m2e.core.ui.internal.actions.EnableNatureAction;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class NewIvyTestProjectResourceCreator extends NewProjectResourceCreator
{
  private static final Logger LOGGER = Logger.getLogger(NewIvyTestProjectResourceCreator.class);

  private final NewIvyTestProjectWizardState state;

  public NewIvyTestProjectResourceCreator(NewIvyTestProjectWizardState state)
  {
    super(state);
    this.state = state;
  }

  @Override
  protected IProject createProjectInternal()
  {
    var project = super.createProjectInternal();
    // Each required library's Eclipse project gets the Maven nature. enableMaven skips projects
    // that already have it.
    state.requiredLibraries.stream()
      .map(ILibraryConfiguration::getEclipseProject)
      .forEach(NewIvyTestProjectResourceCreator::enableMaven);

    createTestResources(project);

    // Only the first .java file among the created resources is opened, and the open is deferred
    // through execAsync instead of running inside this call.
    getFirstTest().ifPresent(unitTest -> {
      SwtRunnable.execAsync(() -> openTest(unitTest));
    });

    // Uses the base class's ivyProject rather than the local project. The update is forced and
    // runs as a job, so creation returns without waiting for it.
    M2eProjectIntegration.update(ivyProject.getProject()).forced().runAsyncJob();

    return project;
  }

  private void createTestResources(IProject project)
  {
    // The folder exists before the config-only Maven update and before any flavour is installed,
    // so both see src_test.
    createDir(project.getFolder("src_test"));
    M2eProjectIntegration.update(project).configOnly().runSync(new NullProgressMonitor());
    // A failing flavour is logged and skipped while the rest are still installed. Only successful
    // installs add resources to created.
    for (var flavour : state.flavours)
    {
      try
      {
        List<IResource> testResources = flavour.install(project, state);
        // Names are joined with no separator, so a.java and b.xml are logged as a.javab.xml.
        String resourceNames = testResources.stream().map(IResource::getName).collect(Collectors.joining());
        LOGGER.info("Installed testing flavour "+flavour.getName()+" with resources: " + resourceNames);
        created.addAll(testResources);
      }
      catch (Exception ex)
      {
        LOGGER.error("Failed to install test flavour "+flavour.getName(), ex);
      }
    }
  }

  private static void enableMaven(IProject project)
  {
    if (MavenNature.isPresent(project))
    {
      return;
    }
    // Drives the m2e UI action directly: the selection is set first, then run is called, both with
    // a null action argument.
    var enableMaven = new EnableNatureAction();
    enableMaven.selectionChanged(null, new StructuredSelection(project));
    enableMaven.run(null);
  }

  @Override
  protected void addDeploymentInformation(ILibraryConfiguration library)
  {
    super.addDeploymentInformation(library);
    PomModelManipulator.create(library)
      .setTestSource("src_test");
  }

  private static void createDir(IFolder srcTest)
  {
    try
    {
      EclipseResourceUtil.createFolder(srcTest);
    }
    catch (CoreException ex)
    {
      // Unlike a flavour failure, a folder creation failure aborts project creation with an
      // unchecked exception.
      throw new RuntimeException("Failed to create directory "+srcTest, ex);
    }
  }

  private Optional<IFile> getFirstTest()
  {
    // Depends on created holding the flavour resources, so it is only meaningful after
    // createTestResources.
    return created.stream()
      .filter(IFile.class::isInstance)
      .map(IFile.class::cast)
      .filter(file -> Objects.equals("java", file.getFileExtension()))
      .findFirst();
  }

  private static void openTest(IFile firstTest)
  {
    try
    {
      IDE.openEditor(EclipseUiUtil.getActiveWorkbenchPage(), firstTest, true /*activate*/);
    }
    catch (PartInitException ex)
    {
      // A failed editor open is only logged, because the project has already been created.
      LOGGER.error("Failed to open unit test editor for "+firstTest, ex);
    }
  }

}
