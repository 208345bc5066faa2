/*
 * Plug-in contract that classifies an Eclipse project, reports its version, converts it and
 * switches acceptance of old projects; ProjectState lists the possible outcomes, each with a
 * user-facing message.
 */
package ch.veltavan.ivy.application.internal.pmv;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;

public interface ProjectStateEvaluator
{
  public enum ProjectState
  {
    UNKNOWN("Unknown project status."),
    OK("Project exists and ready to use."),
    MISSING("Project files are missing."),
    OUTDATED("Project is outdated and needs to be converted."),
    TOO_OLD("Project is too old. Needs to be converted in Axon Ivy Designer."),
    TOO_NEW("Project is too new. Axon Ivy Engine needs to be upgraded.");

    private final String message;

    private ProjectState(String msg)
    {
      message = msg;
    }

    public String message()
    {
      return message;
    }
  }

  ProjectState eval(IProject prj);

  void convert(IProject prj, Consumer<String> messages);

  int version(IProject project);

  void acceptOldProjects(boolean acceptOldProject);

  public static ProjectStateEvaluator instance()
  {
    IIvyExtensionPointManager mgr = IIvyExtensionPointManager.instance();
    // Unlike ProjectStateCheck, which tolerates a missing evaluator, this throws
    // NoSuchElementException from orElseThrow when no extension is registered.
    return mgr.getExtensions(ProjectStateEvaluator.class).stream()
            .findFirst()
            .orElseThrow();
  }
}
