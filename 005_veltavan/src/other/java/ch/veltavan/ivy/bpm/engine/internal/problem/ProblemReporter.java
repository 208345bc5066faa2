/*
 * Collects reported problems in arrival order and renders them as a numbered summary text, or
 * wraps that text in an exception.
 */
package ch.veltavan.ivy.bpm.engine.internal.problem;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.problem.IProblemReporter;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.List;

public class ProblemReporter implements IProblemReporter
{
  private final List<Problem> problems = new ArrayList<>();

  public List<Problem> getProblems()
  {
    // Returns the internal list itself, so callers see later reports, and any change they make
    // affects the summary.
    return problems;
  }
  
  @Override
  public void reportProblem(IProcessElement processElement, String message)
  {
    problems.add(new Problem(processElement, message));    
  }

  @Override
  public void reportProblem(IProcessElement processElement, String message, Throwable cause)
  {
    problems.add(new Problem(processElement, message, cause));
  }

  @Override
  public void reportProblem(String processElementName, PID processElementId, String message)
  {
    problems.add(new Problem(processElementName, processElementId, message));    
  }

  @Override
  public void reportProblem(String processElementName, PID processElementId, String message, Throwable cause)
  {
    problems.add(new Problem(processElementName, processElementId, message, cause));
  }
  
  public boolean hasProblems()
  {
    return !problems.isEmpty();
  }

  public Exception getSummaryException(String message)
  {
    // Only creates the exception with the summary as its message; throwing it is left to the
    // caller.
    return new Exception(getSummary(message));
  }
  
  public String getSummary(String title)
  {
    StringBuilder builder = new StringBuilder();

    builder.append(title);
    builder.append("\n\n");
    
    if (hasProblems())
    {
      // Numbering starts at 1 and follows report order; each entry is closed by a separator line,
      // e.g. "1. <description>", then a blank line and dashes.
      int nr = 1;
      builder.append("Problems:\n");
      builder.append("----------------------------------------------------------------\n");
      for (Problem problem : problems)
      {
        builder.append(nr++);
        builder.append(". ");    
        builder.append(problem.getDescription());
        builder.append("\n\n");      
        builder.append("----------------------------------------------------------------\n");
      }
    }
    else
    {
      // With no problems, the summary is the title, a blank line and this sentence.
      builder.append("Everything is ok, no problems were reported!");  
    }
    
    return builder.toString();
  }
}
