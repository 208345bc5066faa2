package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Default implementation of a deployment validation check.
 */
public class ProjectDeploymentValidationCheck implements IProjectDeploymentValidationCheck {

  private final String description;
  private final String id;
  private final String name;
  /**
   * Concurrent collection because issues may be added while monitors read the check. Iteration is
   * weakly consistent and never throws ConcurrentModificationException.
   */
  private Collection<IProjectDeploymentValidationIssue> issues = new ConcurrentLinkedDeque<>();

  /**
   * Creates a new deployment validation check from a validation check interface.
   *
   * @param checker the deployment validation check
   */
  public ProjectDeploymentValidationCheck(IValidationChecker checker) {
    API.checkParameterNotNull(checker, "checker");

    this.id = checker.getId();
    this.name = checker.getName();
    this.description = checker.getDescription();
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public List<IProjectDeploymentValidationIssue> getValidationIssues() {
    // Returns a read-only snapshot. Issues added later do not appear in a list already returned.
    return Collections.unmodifiableList(new ArrayList<>(issues));
  }

  @Override
  public ProjectDeploymentValidationIssueSeverity getHighestValidationIssueSeverity() {
    // With no issues the result is INFO. Severity is compared by enum ordinal, so the declaration
    // order INFO < WARNING < ERROR < EXCEPTION defines the ranking.
    var highestSeverity = ProjectDeploymentValidationIssueSeverity.INFO;

    for (var issue : issues) {
      if (issue.getSeverity().ordinal() > highestSeverity.ordinal()) {
        highestSeverity = issue.getSeverity();
      }
    }

    return highestSeverity;
  }

  @Override
  public String toString() {
    return getName();
  }

  /**
   * Adds an issue to this deployment validation check.
   *
   * @param issue the issue to add
   */
  public void addIssue(IProjectDeploymentValidationIssue issue) {
    issues.add(issue);
  }

}
