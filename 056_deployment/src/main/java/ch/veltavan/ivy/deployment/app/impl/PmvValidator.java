/*
 * Runs DeploymentValidation on one project and logs every issue found. When any issue is an ERROR
 * or EXCEPTION, it adds the version's name, or the given project name when there is no version, to
 * the caller's error list. Warnings are logged but never make the list grow.
 */
package ch.veltavan.ivy.deployment.app.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.deployment.impl.DeploymentValidation;
import ch.veltavan.ivy.deployment.validation.ValidationIssue;
import ch.veltavan.ivy.deployment.validation.ValidationIssueSeverity;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Validates a project, logs the found issues and records the project if it has errors
 */
public final class PmvValidator
{

  private final IProject project;
  private final IProcessModelVersion pmv;
  private final String projectName;
  private final DeploymentValidation validator;
  private final DeployLog logger;

  PmvValidator(IProject project, IProcessModelVersion pmv, String projectName, DeploymentValidation validator,
          DeployLog logger)
  {
    this.project = project;
    this.pmv = pmv;
    this.projectName = projectName;
    this.validator = validator;
    this.logger = logger;
  }

  /**
   * The caller's list collects error names from several validators; this method only appends to it
   * and never clears it.
   */
  void validate(List<String> errorList)
  {
    logger.info("Validating project '" + this.projectName + "'");
    var issues = validator.validate(project, pmv);
    if (issues.isEmpty())
    {
      logger.info("Validation successful. No problems found in project '" + this.projectName + "'.");
    }
    else
    {
      logger.warning("Following validation problems found in project '" + this.projectName + "':");
    }

    reportValidationIssues(logger, issues);

    if (hasErrors(issues))
    {
      var name = pmv == null ? projectName : pmv.getName();
      errorList.add(name);
    }
  }

  private static boolean hasErrors(List<ValidationIssue> issues)
  {
    return issues.stream().map(ValidationIssue::severity)
            .anyMatch(s -> s == ValidationIssueSeverity.EXCEPTION || s == ValidationIssueSeverity.ERROR);
  }

  /**
   * Messages are logged only for WARNING, ERROR and EXCEPTION. Every issue's fix hint is logged
   * line by line at info level whatever its severity, so an empty hint still produces one empty
   * info line.
   */
  public static void reportValidationIssues(DeployLog logger,
          List<ValidationIssue> issues)
  {
    for (ValidationIssue issue : issues)
    {
      var message = issue.message();
      switch (issue.severity())
      {
        case WARNING:
          logger.warning(message);
          break;
        case ERROR:
        case EXCEPTION:
          logger.error(message);
          break;
        default:
          break;
      }
      for (String howToFix : issue.howToFix().split("\n"))
      {
        logger.info(howToFix);
      }
    }
  }
}
