/*
 * Command handler that either packs every selected Ivy project into an archive or unpacks every
 * selected archive project, depending on whether all or none of them are immutable. A mixed or
 * empty selection disables the command. Before unpacking, Maven repository projects that are not
 * on the demo allow list trigger a confirmation dialog. The work itself is delegated to
 * ConvertIarProjectAction, one project at a time.
 */
package ch.veltavan.ivy.designer.project.ui.internal.command;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.designer.project.maven.MavenIAR;
import ch.veltavan.ivy.designer.project.ui.internal.actions.ConvertIarProjectAction;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler2;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;

public class PackAsIar extends AbstractHandler implements IHandler2
{

  public static final String ID = "ch.veltavan.ivy.designer.project.iar.pack";

  public enum Mode
  {
    PACK, 
    UNPACK,
    NONE
  }

  @Override
  public boolean isEnabled()
  {
    List<IIvyProject> projects = getSelectedProjects(EclipseUiUtil.getActiveWorkbenchPartSite());
    // Recomputed from the live selection each time, so the enabled state changes when the
    // selection does.
    return getTransformation(projects) != Mode.NONE;
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    IWorkbenchPartSite site = EclipseUiUtil.getActiveWorkbenchPartSite();
    List<IIvyProject> projects = getSelectedProjects(site);
    Mode mode = getTransformation(projects);

    if (mode == Mode.NONE)
    {
      // The mode is returned as the command result in every path, including when nothing is done
      // or the user declines.
      return mode;
    }

    if (mode == Mode.UNPACK && !confirmForkingOfM2Artifacts(projects, site.getShell()))
    {
      return mode;
    }

    // The first exception ends the loop: later projects are skipped, the error is shown and the
    // command fails.
    try
    {
      for (IIvyProject project : projects)
      {
        if (mode == Mode.PACK)
        {
          ConvertIarProjectAction.packIvyArchive(project, site.getShell());
        }
        else
        {
          ConvertIarProjectAction.unpackIvyArchive(project, site.getShell());
        }
      }
    }
    catch (InterruptedException ex)
    {
      // Cancelled by the user: nothing is shown.
    }
    catch (Exception ex)
    {
      String message = "Failed to " + mode + " the selected projects";
      SwtCommonDialogs.openErrorDialog(site.getShell(), "Pack/Unpack failed", message, ex);
      throw new ExecutionException(message, ex);
    }
    return mode;
  }

  /**
   * With no selection provider, the result is an empty list and the command stays disabled.
   * Selected elements that are not projects, or projects without an Ivy project, are dropped.
   */
  public static List<IIvyProject> getSelectedProjects(IWorkbenchPartSite site)
  {
    ISelectionProvider selector = site.getSelectionProvider();
    if (selector == null)
    {
      return Collections.emptyList();
    }

    ISelection selection = selector.getSelection();
    return EclipseSelectionUtil.getSelectedElements(selection).stream()
            .filter(selected -> selected instanceof IProject)
            .map(selected -> (IProject) selected)
            .map(IvyProjectNavigationUtil::getIvyProject)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
  }

  /**
   * The filtered list keeps the original order, so it equals the input only when every project is
   * immutable. Example: [A immutable, B not] gives packed = [A], which is neither equal to the
   * input nor empty, so the result is NONE.
   */
  public static Mode getTransformation(List<IIvyProject> projects)
  {
    if (projects.isEmpty())
    {
      return Mode.NONE;
    }
    List<IIvyProject> packed = projects.stream().filter(IIvyProject::isImmutable).collect(Collectors.toList());

    if (Objects.equals(projects, packed))
    {
      return Mode.UNPACK;
    }
    else if (packed.isEmpty())
    {
      return Mode.PACK;
    }
    return Mode.NONE;
  }

  private static boolean confirmForkingOfM2Artifacts(List<IIvyProject> projects, Shell shell)
  {
    List<IProject> mavenIars = collectM2Iars(projects);
    if (mavenIars.isEmpty())
    {
      return true;
    }
    // The names are joined with prefix "- " and separator "\n- ", so projects X and Y appear as "-
    // X\n- Y". The list is never empty here.
    String message = "Unpacking Maven repository projects is bad practice. Do you want to proceed anyway?\n"
            + "\n- If you are going to adapt it, you won't be able to consume updates from the maintainer."
            + "\n- Your workspace performance will decrease, if you unpack pre-built binary projects."
            + "\n\nAffected projects:\n"
            + mavenIars.stream()
              .map(IResource::getName)
              .collect(Collectors.joining("\n- ", "- ", ""));

    return SwtCommonDialogs.openConfirmDialog(shell, "Discouraged unpacking of a Maven project", message);
  }

  /**
   * Allow-listed demo projects are removed first; of the rest, only those that MavenIAR reports as
   * Maven repository projects remain.
   */
  private static List<IProject> collectM2Iars(List<IIvyProject> projects)
  {
    return projects.stream()
            .filter(project -> !isWhitelisted(project))
            .map(IIvyProject::getProject)
            .filter(MavenIAR::isMavenRepoProject)
            .collect(Collectors.toList());
  }

  /**
   * A project is exempt when its library group id is the demo group, or its library id ends with
   * "-demo" or "-demos".
   */
  private static boolean isWhitelisted(IIvyProject project)
  {
    ID id = ILibraryConfiguration.of(project.project()).getId();
    if (Objects.equals(Demo.AXONIVY_GROUP_ID, id.groupId()))
    {
      return true;
    }
    if (Demo.MARKET_ARTIFACT_SUFFIXES.stream().anyMatch(suffix -> id.id().endsWith(suffix)))
    {
      return true;
    }
    return false;
  }

  /**
   * Interface fields are implicitly public, static and final, so these act as shared constants.
   */
  interface Demo
  {
    String AXONIVY_GROUP_ID = "com.axonivy.demo";
    Set<String> MARKET_ARTIFACT_SUFFIXES = Set.of("-demos", "-demo");
  }

}
