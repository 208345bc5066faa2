/*
 * Reports a project's ProjectMode and an error message. refresh() also yields a mode.
 */
package ch.veltavan.ivy.application.project;

public interface ProjectState
{
  ProjectMode mode();
  ProjectMode refresh();
  String errorMessage();

  /**
   * Each mode carries a fixed, human-readable message returned by message().
   */
  public enum ProjectMode
  {
    UNKNOWN("Unknown project state."),
    OK("Project exists and ready to use."),
    MISSING("Project files are missing."),
    OUTDATED("Project is outdated and needs to be converted."),
    TOO_OLD("Project is too old and needs to be converted in VS Code."),
    TOO_NEW("Project is too new. Axon Ivy Engine needs to be upgraded.");

    private final String message;

    ProjectMode(String message)
    {
      this.message = message;
    }

    public String message()
    {
      return message;
    }
  }
}
