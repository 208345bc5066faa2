/*
 * Wraps a URI that names the image drawn on a diagram symbol, with the URI scheme telling where
 * the image comes from: built-in standard images, content-management paths or resource files. The
 * nested interfaces hold ready-made standard decorators, each built through standard(), while
 * cms() and resource() build path-based URIs with a leading slash. All factories end in fromUri(),
 * and name() reads a display name back out of any such URI.
 */
package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.api.API;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;

/**
 * The decorator image of a diagram symbol, identified by an URI.
 */
public record Decorator(URI uri)
{
  /**
   * Used as the prefix that cms() and resource() force onto paths, and as the separator that
   * name() cuts the path at.
   */
  private static final String ROOT = "/";
  /**
   * Built like the BPMN and dialog constants, so its URI is std:NoDecorator and name() returns
   * "NoDecorator".
   */
  public static final Decorator NO_DECORATOR = standard("NoDecorator");

  /**
   * Interface fields are implicitly public static final, so each constant is created once when the
   * interface is first used, e.g. ERROR has the URI std:Error.
   */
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

  public interface Dialog {
    Decorator METHOD = standard("Method");
    Decorator INIT = standard("Init");
    Decorator EVENT = standard("Event");
    Decorator EXIT = standard("Exit");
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

  /**
   * Scheme strings placed in front of the colon by toUri(); standard() uses STANDARD, resource()
   * RESOURCE_FILE and cms() CMS.
   */
  public interface Schema {
    String STANDARD = "std";
    String RESOURCE_FILE = "res";
    String CMS = "cms";
  }

  /**
   * Blank names are rejected before any URI is built; a name such as "Timer" gives std:Timer with
   * no slash added.
   */
  static Decorator standard(String standardName) {
    API.checkParameterNotBlank(standardName, "standardName");
    return fromUri(toUri(Schema.STANDARD, standardName));
  }

  static Decorator cms(String cmsPath) {
    API.checkParameterNotNull(cmsPath, "cmsPath");
    // Only a missing slash is added, so "img/a.png" and "/img/a.png" both give cms:/img/a.png.
    if (!cmsPath.startsWith(ROOT)) {
      cmsPath = ROOT + cmsPath;
    }
    return fromUri(toUri(Schema.CMS, cmsPath));
  }

  /**
   * Creates a decorator from a resource file.
   * 
   * @param resourcePath path to the image, made absolute if it is not
   * @return decorator
   */
  public static Decorator resource(String resourcePath) {
    API.checkParameterNotNull(resourcePath, "resourcePath");
    // Same slash rule as cms(): "icons/x.svg" becomes res:/icons/x.svg.
    if (!resourcePath.startsWith(ROOT)) {
      resourcePath = ROOT + resourcePath;
    }
    return fromUri(toUri(Schema.RESOURCE_FILE, resourcePath));
  }

  public static Decorator fromUriString(String decoratorUri) {
    // URI.create throws IllegalArgumentException for malformed input; the scheme is not checked
    // against Schema.
    return fromUri(URI.create(decoratorUri));
  }

  public static Decorator fromUri(URI decoratorUri) {
    return new Decorator(decoratorUri);
  }

  @Override
  public String toString() {
    return "Decorator [uri=" + uri() + "]";
  }

  /**
   * Returns the capitalized image name of this decorator, without path and file extension
   * 
   * @return name
   */
  public String name() {
    // Trace for res:/icons/my.task.png: the scheme-specific part is /icons/my.task.png, the cut
    // after the last slash leaves my.task.png, the cut before the last dot leaves my.task, and
    // capitalizing gives My.task.
    String name = uri().getSchemeSpecificPart();
    if (name.contains(ROOT)) {
      name = StringUtils.substringAfterLast(name, ROOT);
    }
    // With no dot the name is kept whole, so std:Error stays Error.
    name = StringUtils.substringBeforeLast(name, ".");
    return StringUtils.capitalize(name);
  }

  private static URI toUri(String scheme, String path) {
    try {
      // The three-argument constructor quotes characters that are illegal in a URI, such as
      // spaces; no fragment is set. A syntax failure is rethrown unchecked so the factories need
      // no throws clause.
      return new URI(scheme, path, null);
    } catch (URISyntaxException ex) {
      throw new IllegalArgumentException(ex.getMessage(), ex);
    }
  }

}
