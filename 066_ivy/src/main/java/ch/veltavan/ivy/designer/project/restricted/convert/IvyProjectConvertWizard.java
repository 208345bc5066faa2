/*
 * Three-page wizard (projects, converters, log) whose pages share one Model holding the selected
 * projects, the selected factories and a converted flag. Changing either selection clears the
 * flag, while converted() sets it and reselects whatever factories still apply. Finish is enabled
 * only after a conversion has left no selected project convertible, and performFinish then builds
 * every selected project in a forked, cancelable operation.
 */
package ch.veltavan.ivy.designer.project.restricted.convert;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.project.restricted.IvyProjectSorter;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.Wizard;

public class IvyProjectConvertWizard extends Wizard
{
  private final ProjectsPage projectsPage;
  private final ConvertersPage convertersPage;
  private final LogPage logPage;
  private final Model model;

  public IvyProjectConvertWizard(IvyProjectConverters converters)
  {
    setWindowTitle("Convert Projects");
    // Needed so getContainer().run can show progress for the build in performFinish.
    setNeedsProgressMonitor(true);
    model = new Model(converters);
    projectsPage = new ProjectsPage(model);
    convertersPage = new ConvertersPage(model);
    logPage = new LogPage(model);
  }

  @Override
  public void addPages()
  {
    addPage(projectsPage);
    addPage(convertersPage);
    addPage(logPage);
  }

  @Override
  public boolean canFinish()
  {
    logPage.updateConvertButtons();
    return model.isFinished();
  }

  @Override
  public boolean performFinish()
  {
    try
    {
      // Runs the build off the UI thread; errors are shown in a dialog and true is still returned,
      // so the wizard closes either way.
      getContainer().run(true, true, this::performFinish);
    }
    catch (Exception ex)
    {
      SwtCommonDialogs.openErrorDialog(getContainer().getCurrentPage().getControl(), ex);
    }
    return true;
  }

  private void performFinish(IProgressMonitor monitor)
  {
    List<IIvyProject> projects = model.selectedProjects();
    monitor = MonitorUtil.begin(monitor, "Build projects", projects.size());
    try
    {
      for (IIvyProject project : projects)
      {
        project.build();
      }
    }
    finally
    {
      monitor.done();
    }
  }

  static class Model
  {
    private List<IvyProjectConvertFactory> selectedFactories = List.of();
    private final AtomicBoolean converted = new AtomicBoolean();
    private List<IIvyProject> selectedProjects;

    Model(IvyProjectConverters converters)
    {
      selectedProjects = converters.getProjects();
      selectedFactories = factories();
    }

    /**
     * Recomputed on every call from the current project selection: a list with the single factory
     * when at least one selected project can be converted, otherwise empty.
     */
    List<IvyProjectConvertFactory> factories()
    {
      var factory = new IvyProjectConvertFactory();
      if (canConvert(factory))
      {
        return List.of(factory);
      }
      return List.of();
    }

    private boolean canConvert(IvyProjectConvertFactory factory)
    {
      return selectedProjects.stream()
              .map(factory::createProjectConverter)
              .anyMatch(IvyProjectConverter::canConvert);
    }

    void selectedFactories(List<IvyProjectConvertFactory> selectedFactories)
    {
      this.selectedFactories = selectedFactories;
      converted.set(false);
    }

    List<IvyProjectConvertFactory> selectedFactories()
    {
      return selectedFactories;
    }

    boolean hasSelectedFactories()
    {
      return !selectedFactories.isEmpty();
    }

    void selectedProjects(List<IIvyProject> selectedProjects)
    {
      this.selectedProjects = selectedProjects;
      this.converted.set(false);
    }

    List<IIvyProject> selectedProjects()
    {
      return selectedProjects;
    }

    List<IIvyProject> selectedProjectsInRequiredConvertOrder()
    {
      return new IvyProjectSorter(selectedProjects).lessRequiredDependenciesFirst();
    }

    List<IIvyProject> projects()
    {
      // All workspace Ivy projects except immutable ones, the candidates for selection.
      return IIvyProjectManager.instance().getIvyProjects().stream()
              .filter(Predicate.not(IIvyProject::isImmutable))
              .toList();
    }

    boolean hasSelectedProjects()
    {
      return !selectedProjects.isEmpty();
    }

    /**
     * True only when converted is set and factories() is empty, that is, no selected project can
     * still be converted.
     */
    boolean isFinished()
    {
      if (isConverted())
      {
        if (!hasMoreFactories())
        {
          return true;
        }
      }
      return false;
    }

    boolean hasMoreFactories()
    {
      return !factories().isEmpty();
    }

    boolean isConverted()
    {
      return converted.get();
    }

    /**
     * Reselecting factories() offers a follow-up run while projects remain convertible and leaves
     * nothing selected once none are.
     */
    void converted()
    {
      converted.set(true);
      selectedFactories = factories();
    }

    void resetConverted()
    {
      converted.set(false);
    }

    /**
     * Keeps only converters whose canConvert is true for p; empty when no factory is selected or p
     * needs no conversion.
     */
    List<IvyProjectConverter> convertersFor(IIvyProject p)
    {
      return selectedFactories.stream()
              .map(factory -> factory.createProjectConverter(p))
              .filter(IvyProjectConverter::canConvert)
              .collect(Collectors.toList());
    }
  }
}
