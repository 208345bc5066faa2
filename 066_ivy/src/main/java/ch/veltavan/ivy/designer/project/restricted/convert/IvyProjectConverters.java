/*
 * Decides whether any of a set of projects needs conversion and, if so, opens the convert wizard
 * for them. Immutable projects are filtered out on every getProjects call, and canConvert builds a
 * fresh converter for each remaining project.
 */
package ch.veltavan.ivy.designer.project.restricted.convert;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class IvyProjectConverters
{

  private final List<IIvyProject> projects;

  public IvyProjectConverters(List<IIvyProject> projects)
  {
    this.projects = projects;
  }

  List<IIvyProject> getProjects()
  {
    return projects.stream()
            .filter(Predicate.not(IIvyProject::isImmutable))
            .toList();
  }

  public boolean canConvert()
  {
    return converters(new IvyProjectConvertFactory())
            .anyMatch(IvyProjectConverter::canConvert);
  }

  private Stream<IvyProjectConverter> converters(IvyProjectConvertFactory factory)
  {
    return getProjects().stream()
            .map(factory::createProjectConverter);
  }

  public void openConvertWizard(Shell shell)
  {
    try
    {
      // Returns silently when no mutable project can be converted, so callers may invoke this
      // unconditionally.
      if (!canConvert())
      {
        return;
      }
      var wizard = new IvyProjectConvertWizard(this);
      var dialog = new WizardDialog(shell, wizard);
      dialog.setPageSize(300, 500);
      dialog.open();
    }
    catch (Exception ex)
    {
      // Failures while building or opening the wizard are shown to the user instead of
      // propagating.
      SwtCommonDialogs.openErrorDialog(shell, "Could not convert project", ex);
    }

  }

  public static IvyProjectConverters forProject(IIvyProject project)
  {
    return forProjects(List.of(project));
  }

  public static IvyProjectConverters forProjects(List<IIvyProject> projects)
  {
    return new IvyProjectConverters(projects);
  }

}
