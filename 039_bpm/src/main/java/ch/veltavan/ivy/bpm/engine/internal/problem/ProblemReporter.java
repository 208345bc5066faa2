package ch.veltavan.ivy.bpm.engine.internal.problem;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.problem.IProblemReporter;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal problem reporting implementation.
 *
 * <p>
 * A Problem is reported in an {@link IProblemReporter}. All problems are collected in a list can be get through {@link getProblems}.<br>
 * To check if problems occurred {@link hasProblems} can be used and to create an easily printable exception, {@link getSummaryException} can be use.
 * </p>
 */
public class ProblemReporter implements IProblemReporter
{
  /**
   * Problems are kept in report order, and the numbering in getSummary follows this order.
   */
  private final List<Problem> problems = new ArrayList<>();

  /**
   * Returns the live list, not a copy, so changes made by the caller change what this reporter
   * holds.
   */
  List<Problem> getProblems()
  {
    return this.problems;
  }

  @Override
  public void reportProblem(IProcessElement source,
                            String message)
  {
    this.problems.add(new Problem(source, message));
  }

  @Override
  public void reportProblem(IProcessElement source,
                            String message,
                            Throwable cause)
  {
    this.problems.add(new Problem(source, message, cause));
  }

  @Override
  public void reportProblem(String processElementName, PID processElementId,
                            String message)
  {
    this.problems.add(new Problem(processElementName, processElementId, message));
  }

  @Override
  public void reportProblem(String processElementName, PID processElementId,
                            String message,
                            Throwable cause)
  {
    this.problems.add(new Problem(processElementName, processElementId, message, cause));
  }

  /**
   * Check if problems occured.
   *
   * @return true if problems occurred, false if not
   */
  public boolean hasProblems()
  {
    return !this.problems.isEmpty();
  }

  /**
   * Returns a generic Exception with description about all reported problems. Overwrite {@link getSummary(String)}
   * to customize the summary.
   *
   * @param action describes in short what was performed
   * @return exception containing a summary of all problems
   */
  public Exception getSummaryException(final String action)
  {
    // The exception has no cause set; the causes' stack traces are only present as text inside the
    // summary message.
    return new Exception(getSummary(action));
  }

  /**
   * Returns a String describing all problems. Example:<br>
   * $action<br><br>
   * Problems:<br>
   * ----------------------------------------------------------------<br>
   * 1. Description of problem 1<br>
   * ----------------------------------------------------------------<br>
   * 2. Description of problem 2<br>
   * <br><br
   * The method needs to be overwritten to customize all the information!
   * @param action describes in short what was performed
   * @return String containing a summary of all problems and the action
   */
  public String getSummary(final String action)
  {
    StringBuilder builder = new StringBuilder();
    builder.append(action);
    builder.append("\n\n");
    // Even with no problems, the summary still starts with the action and a blank line.
    if(hasProblems())
    {
      // Numbering starts at 1; with three problems the entries read "1. ", "2. " and "3. ".
      int nr = 1;
      builder.append("Problems:\n");
      builder.append("----------------------------------------------------------------\n");
      for (Problem problem : this.problems)
      {
        builder.append(nr++);
        builder.append(". ");
        builder.append(problem.getDescription());
        // Each entry ends with a blank line and a separator, so the summary always ends with a
        // separator line.
        builder.append("\n\n");
        builder.append("----------------------------------------------------------------\n");
      }
    }
    else
    {
      builder.append("Everything is ok, no problems were reported!");
    }
    return builder.toString();
  }
}
