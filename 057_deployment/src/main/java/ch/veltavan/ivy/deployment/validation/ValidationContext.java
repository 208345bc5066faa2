/*
 * Hands each validator the project to deploy, the full list of projects to deploy, the target
 * application and an optional target version, and collects the issues the validators report in the
 * order they arrive. An exception thrown by a check is logged and also recorded as an issue of
 * exception severity.
 */
package ch.veltavan.ivy.deployment.validation;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IProject;

public class ValidationContext
{
  private static final Logger LOGGER = Logger.getLogger(ValidationContext.class);

  private final IProject projectToDeploy;
  private final IApplication targetApp;
  private final IProcessModelVersion targetPmv;
  private final List<IProject> projectsToDeploy;
  /**
   * Returned as is by issues(), so callers see issues added later and can change the list
   * themselves.
   */
  private final List<ValidationIssue> issues = new ArrayList<>();

  public ValidationContext(IProject projectToDeploy, IApplication targetApp, IProcessModelVersion targetPmv, List<IProject> projectsToDeploy)
  {
    this.projectToDeploy = projectToDeploy;
    this.targetApp = targetApp;
    this.targetPmv = targetPmv;
    this.projectsToDeploy = projectsToDeploy;
  }

  public IProject projectToDeploy()
  {
    return projectToDeploy;
  }

  public List<IProject> projectsToDeploy()
  {
    return projectsToDeploy;
  }

  public IApplication targetApp()
  {
    return targetApp;
  }

  public Optional<IProcessModelVersion> targetPmv()
  {
    return Optional.ofNullable(targetPmv);
  }

  public void issue(ValidationIssue.Builder issue)
  {
    issues.add(issue.toIssue());
  }

  public List<ValidationIssue> issues()
  {
    return issues;
  }

  public void exception(Exception ex)
  {
    LOGGER.error("Failed to validate deployment", ex);
    // The doubled quotes are MessageFormat's escape for a literal quote, so the exception text
    // appears wrapped in single quotes.
    issue(ValidationIssue.exception().message("Could not execute the check because ''{0}'' was thrown.").arg(ex));
  }

}
