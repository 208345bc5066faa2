/*
 * Names a symbol decoration by a URI whose scheme tells its source: built-in standard names, CMS
 * paths or resource files. Constants for the built-ins are grouped by notation, and name() turns
 * any URI back into a display name.
 */
package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.api.API;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;

/**
 * Represent a symbol decoration
 */
public record Decorator(URI uri) {

  private static final String ROOT = "/";
  /**
   * Built like every other standard entry, so it equals a decorator made from the same "std" URI.
   */
  public static final Decorator NO_DECORATOR = standard("NoDecorator");

  public interface Bpmn {
    Decorator ERROR = standard("Error");
    Decorator SIGNAL = standard("Signal");
    Decorator MESSAGE = standard("Message");
    Decorator TIMER = standard("Timer");
    Decorator CONDITIONAL = standard("Condition");
    Decorator ESCALATION = standard("Escalation");
    Decorator COMPENSATION = standard("Compensate");
    Decorator CANCEL = standard("Cancel");
    Decorator USER = standard("User");
    Decorator MANUAL = standard("Manual");
    Decorator SCRIPT = standard("Script");
    Decorator RECEIVE = standard("Receive");
    Decorator SEND = standard("Send");
    Decorator RULE = standard("Rule");
    Decorator SERVICE = standard("Service");
    Decorator ALTERNATIVE = standard("Alternative");
    Decorator ERROR_THROW = standard("ErrorThrow");
    Decorator ESCALATION_THROW = standard("EscalationThrow");
    Decorator COMPENSATION_THROW = standard("CompensateThrow");
    Decorator MESSAGE_THROW = standard("MessageThrow");
    Decorator SIGNAL_THROW = standard("SignalThrow");
    Decorator TERMINATE = standard("Terminate");
    Decorator LINK = standard("Link");
    Decorator LINK_THROW = standard("LinkThrow");
    Decorator CANCEL_THROW = standard("CancelThrow");
    Decorator EVENTBASED = standard("EventBased");
    Decorator INCLUSIVE = standard("Inclusive");
    Decorator COMPLEX = standard("Complex");
  }

  public interface Ivy {
    Decorator PAGE = standard("Page");
    Decorator USER_DIALOG = standard("UserDialog");
    Decorator USER_TASK = standard("UserTask");
    Decorator STEP = standard("Step");
    Decorator DATABASE = standard("Database");
    Decorator WEB_SERVICE = standard("WebService");
    Decorator REST_CLIENT = standard("RestClient");
    Decorator MAIL = standard("Mail");
    Decorator TRIGGER = standard("Trigger");
    Decorator PROGRAM = standard("Program");
    Decorator SUB_START = standard("SubStart");
    Decorator SUB_END = standard("SubEnd");
    Decorator SPLIT = standard("Split");
    Decorator JOIN = standard("Join");
    Decorator TASKS = standard("Tasks");
    Decorator TASK = standard("Task");
  }

  public interface Dialog {
    Decorator METHOD = standard("Method");
    Decorator INIT = standard("Init");
    Decorator EVENT = standard("Event");
    Decorator EXIT = standard("Exit");
  }

  /**
   * Rejects blank names; "Error" becomes the opaque URI "std:Error".
   */
  static Decorator standard(String standardName) {
    API.checkParameterNotBlank(standardName, "standardName");
    return fromUri(toUri(Schema.STANDARD, standardName));
  }

  static Decorator cms(String cmsPath) {
    API.checkParameterNotNull(cmsPath, "cmsPath");
    // Paths get a leading slash so "icons/a.png" and "/icons/a.png" yield the same URI and thus
    // equal records.
    if (!cmsPath.startsWith(ROOT)) {
      cmsPath = ROOT + cmsPath;
    }
    return fromUri(toUri(Schema.CMS, cmsPath));
  }

  public static Decorator resource(String resourcePath) {
    API.checkParameterNotNull(resourcePath, "resourcePath");
    if (!resourcePath.startsWith(ROOT)) {
      resourcePath = ROOT + resourcePath;
    }
    return fromUri(toUri(Schema.RESOURCE_FILE, resourcePath));
  }

  /**
   * URI.create throws IllegalArgumentException for malformed text instead of a checked exception.
   */
  public static Decorator fromUriString(String decoratorUri) {
    return fromUri(URI.create(decoratorUri));
  }

  public static Decorator fromUri(URI decoratorUri) {
    return new Decorator(decoratorUri);
  }

  @Override
  public String toString() {
    return "Decorator [uri=" + uri() + "]";
  }

  public String name() {
    // Worked example: "res:/icons/my.task.png" gives "/icons/my.task.png", then "my.task.png"
    // after the last slash, then "my.task" before the last dot, then "My.task".
    var name = uri().getSchemeSpecificPart();
    if (name.contains(ROOT)) {
      name = StringUtils.substringAfterLast(name, ROOT);
    }
    // With no dot in the name, the whole name is kept.
    name = StringUtils.substringBeforeLast(name, ".");
    return StringUtils.capitalize(name);
  }

  private static URI toUri(String scheme, String path) {
    try {
      // The three-argument constructor takes the path as scheme-specific part, quoting characters
      // illegal in a URI; the checked exception is rethrown unchecked.
      return new URI(scheme, path, null);
    } catch (URISyntaxException ex) {
      throw new IllegalArgumentException(ex.getMessage(), ex);
    }
  }

  private interface Schema {
    String STANDARD = "std";
    String RESOURCE_FILE = "res";
    String CMS = "cms";
  }

}
