package ch.veltavan.ivy.datawrapper.validation;

import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.ArrayList;
import java.util.List;

public class UiValidationUtil {

  /** Attribute of a message that names the ui field the message is about. */
  public static final String UI_ID = "uiId";

  /**
   * Adds an error about the ui field with the given id to the result.
   */
  public static IvyValidationMessage addValidationError(IvyValidationResult result, String uiId, String message, Object... messageArguments)
  {
    IvyValidationMessage validationMessage = result.addValidationError(message, messageArguments);
    validationMessage.setAttribute(UI_ID, uiId);
    return validationMessage;
  }

  /**
   * Adds a warning about the ui field with the given id to the result.
   */
  public static IvyValidationMessage addValidationWarning(IvyValidationResult result, String uiId, String message, Object... messageArguments)
  {
    IvyValidationMessage validationMessage = result.addValidationWarning(message, messageArguments);
    validationMessage.setAttribute(UI_ID, uiId);
    return validationMessage;
  }

  /**
   * This method informs you if the given messages contain any error.
   * @param messages
   * @return true if there is at least one error, else false
   */
  public static boolean containsValidationErrors(List<IvyValidationMessage> messages)
  {
    // Severity 2 means error, as documented on getMessagesWithSeverity.
    return containsMessagesWithSeverity(messages, 2);
  }

  /**
   * This method informs you if the given messages contain any warning.
   * @param messages
   * @return true if there is at least one warning, else false
   */
  public static boolean containsValidationWarnings(List<IvyValidationMessage> messages)
  {
    // Severity 1 means warning.
    return containsMessagesWithSeverity(messages, 1);
  }

  /**
   * Stops at the first match. An empty list, or one with only other severities, gives false.
   */
  private static boolean containsMessagesWithSeverity(List<IvyValidationMessage> messages, int markerSeverity) {
    for (IvyValidationMessage validationMessage : messages) {
      if (markerSeverity == validationMessage.getSeverity()) {
        return true;
      }
    }
    
    return false;
  }

  /**
   * Returns a list of messages with the given severity.
   * @param messages
   * @param markerSeverity 2 for errors, 1 for warnings
   * @return messages with the given severity
   */
  public static List<IvyValidationMessage> getMessagesWithSeverity(List<IvyValidationMessage> messages, int markerSeverity) {
    // Keeps the input order. A severity no message has yields an empty list, never null.
    List<IvyValidationMessage> matchingMessages = new ArrayList<IvyValidationMessage>();
    for (IvyValidationMessage ValidationMessage : messages) {
      int severity = ValidationMessage.getSeverity();
      if (markerSeverity == severity) {
        matchingMessages.add(ValidationMessage);
      }
    }
    return matchingMessages;
  }

}
