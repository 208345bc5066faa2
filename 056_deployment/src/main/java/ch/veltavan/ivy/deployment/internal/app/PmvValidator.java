/*
 * Validates one project's pmv with a DeploymentValidation and logs every issue together with its
 * fix hints. It adds the pmv's name to a shared error list when any issue has ERROR or EXCEPTION
 * severity; warnings alone leave the list unchanged, so callers decide success by whether the list
 * grew.
 */
package ch.veltavan.ivy.deployment.internal.app;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.internal.DeploymentValidation;
import ch.veltavan.ivy.deployment.validation.ValidationIssue;
import ch.veltavan.ivy.deployment.validation.ValidationIssueSeverity;

import java.util.List;

import org.eclipse.core.resources.IProject;

public final class PmvValidator {

  private final IProject project;
  private final IProcessModelVersion pmv;
  private final String projectName;
  private final DeploymentValidation validator;

  private final IDeploymentLogger logger;

  PmvValidator(IProject project, IProcessModelVersion pmv, String projectName,
          DeploymentValidation validator, IDeploymentLogger logger) {
    this.project = project;
    this.pmv = pmv;
    this.projectName = projectName;
    this.validator = validator;
    this.logger = logger;
  }

  void validate(List<String> errorList) {
    logger.info("Validating project '" + projectName + "'");
    // The summary line is logged before the individual issues, so each issue follows its heading
    // in the log.
    List<ValidationIssue> issues = validator.validate(project, pmv);
    if (issues.isEmpty()) {
      logger.info("Validation successful. No problems found in project '" + projectName + "'.");
    } else {
      logger.warning("Following validation problems found in project '" + projectName + "':");
    }
    reportValidationIssues(logger, issues);
    if (hasErrors(issues)) {
      // Falls back to the given project name when no pmv is set.
      String name = pmv == null ? projectName : pmv.getName();
      errorList.add(name);
    }
  }

  /**
   * Only ERROR and EXCEPTION fail a project; WARNING and any other severity do not.
   */
  private static boolean hasErrors(List<ValidationIssue> issues) {
    return issues.stream()
            .map(ValidationIssue::severity)
            .anyMatch(severity -> (severity == ValidationIssueSeverity.EXCEPTION || severity == ValidationIssueSeverity.ERROR));
  }

  /**
   * Static, so issue lists can be logged without a validator instance. WARNING goes to warning,
   * ERROR and EXCEPTION go to error, and any other severity logs no message but still logs its fix
   * hints.
   */
  public static void reportValidationIssues(IDeploymentLogger logger, List<ValidationIssue> issues) {
    for (var issue : issues) {
      String message = issue.message();
      switch (issue.severity()) {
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
      // The fix hint is split on newlines and each part is logged at info, e.g. "a\nb" gives two
      // lines; an empty hint gives one empty line.
      for (var line : issue.howToFix().split("\n")) {
        logger.info(line);
      }
    }
  }
}
