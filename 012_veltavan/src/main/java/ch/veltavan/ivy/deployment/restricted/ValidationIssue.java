package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.api.API;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Immutable issue whose message, description and how-to-fix texts are MessageFormat patterns
 * filled with the additional arguments.
 */
public class ValidationIssue implements IProjectDeploymentValidationIssue {

  private final String id;
  private final String message;
  private final String description;
  private final String howToFixDescription;
  private final ProjectDeploymentValidationIssueSeverity severity;
  private final Object[] additionalInformation;

  /**
   * Create a new validation issue
   *
   * @param id id of the issue
   * @param message short message of the issue
   * @param description detailed description of the issue
   * @param howToFixDescription how to fix the issue
   * @param severity The severity of the issue
   * @param additionalArguments Additional information to describe the issue detailed
   */
  public ValidationIssue(String id, String message, String description, String howToFixDescription,
          ProjectDeploymentValidationIssueSeverity severity, Object... additionalArguments) {
    API.checkParameterNotNull(id, "id");
    API.checkParameterNotNull(message, "message");
    API.checkParameterNotNull(description, "description");
    API.checkParameterNotNull(howToFixDescription, "howToFixDescription");
    API.checkParameterNotNull(severity, "severity");

    this.id = id;
    this.message = message;
    this.description = description;
    this.howToFixDescription = howToFixDescription;
    this.severity = severity;
    // An explicit null array becomes an empty one, so formatting and getAdditionalInformation
    // never see null. A passed array is stored as is, so later changes to it alter the output.
    this.additionalInformation = (additionalArguments != null) ? additionalArguments : new Object[] {};
  }

  @Override
  public String getId() {
    return this.id;
  }

  @Override
  public String getMessage() {
    // Formatted on every call. A placeholder without a matching argument prints literally, e.g.
    // "{1}". A lone apostrophe in the pattern must be doubled.
    return MessageFormat.format(this.message, this.additionalInformation);
  }

  @Override
  public String getDescription() {
    return MessageFormat.format(this.description, this.additionalInformation);
  }

  @Override
  public String getHowToFixDescription() {
    return MessageFormat.format(this.howToFixDescription, this.additionalInformation);
  }

  @Override
  public ProjectDeploymentValidationIssueSeverity getSeverity() {
    return this.severity;
  }

  @Override
  public Object[] getAdditionalInformation() {
    // Shallow copy: callers cannot replace entries, but the element objects are shared.
    return Arrays.copyOf(this.additionalInformation, this.additionalInformation.length);
  }

  @Override
  public String toString() {
    return getMessage();
  }

}
