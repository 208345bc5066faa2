/*
 * Immutable value wrapping a decorator URI whose scheme names where the icon comes from: std, cms
 * or res. The standard, cms and resource factories build the URI through DecoratorResolver.toUri.
 * fromUri and fromUriString wrap a given URI as it is. Size is carried in the URI itself:
 * toSmallSize appends the "?small" suffix to the scheme-specific part, isSmall tests for it, and
 * toNormalSize strips it, so the small and normal variants of one icon are different values. The
 * nested interfaces hold the predefined decorators, and name derives a display name from the URI.
 */
package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.api.API;
import ch.veltavan.ivy.icon.decorator.DecoratorResolver;
import ch.veltavan.ivy.model.SimpleValueObject;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;

/**
 * A decorator is an icon at the center of a process symbol.
 * a decorator is provided by one of various schemes:
 * <ul>
 * <li><code>std:</code> for standard decorator that are shipped with the application</li>
 * <li><code>cms:</code> for decorator that are hosted within a theme at the CMS</li>
 * <li><code>res:</code> for decorator that are sourced from a workflow project artefacts</li>
 * </ul>
 * Examples:
 * <ul>
 * <li><code>std:SubEnd.png</code></li>
 * <li><code>cms:/Folder/File.gif</code></li>
 * <li><code>res:/decorator/my-ivy-icon16x12.svg</code></li>
 * </ul>
 */
public final class Decorator extends SimpleValueObject<URI>
{
  /**
   * Leading separator that cms and resource enforce on paths; name also uses it to cut off
   * directory parts.
   */
  private static final String ROOT = "/";

  /**
   * Used where a symbol shows no icon; the small variant is the same URI with the "?small" suffix.
   */
  public static final Decorator NO_DECORATOR = standard("NoDecorator");
  public static final Decorator NO_DECORATOR_SMALL = NO_DECORATOR.toSmallSize();

  /**
   * Suffix on the scheme-specific part that marks the small variant; as a compile-time constant it
   * is already usable by the static fields declared above it.
   */
  private static final String SMALL = "?small";
  
  /**
   * for interaction step styled as dead end Dialog
   */
  public static interface Dialog
  {
    public static final Decorator METHOD = standard("Method").toSmallSize();
    public static final Decorator INIT = standard("Init").toSmallSize();
    public static final Decorator EVENT = standard("Event").toSmallSize();
    public static final Decorator END = standard("End").toSmallSize();
    public static final Decorator EXIT = standard("Exit").toSmallSize();
  }

  /**
   * for BPMN event and task steps
   */
  public static interface Bpmn
  {
    /**
     * Event markers are small variants, while COMPENSATION_THROW and the task kinds from USER down
     * stay normal size.
     */
    public static final Decorator ERROR = standard("Error").toSmallSize();
    public static final Decorator SIGNAL = standard("Signal").toSmallSize();
    public static final Decorator MESSAGE = standard("Message").toSmallSize();
    public static final Decorator TIMER = standard("Timer").toSmallSize();
    public static final Decorator CONDITIONAL = standard("Conditional").toSmallSize();
    public static final Decorator ESCALATION = standard("Escalation").toSmallSize();
    public static final Decorator COMPENSATION = standard("Compensation").toSmallSize();
    public static final Decorator COMPENSATION_THROW = standard("CompensateThrow");
    public static final Decorator CANCEL = standard("Cancel").toSmallSize();
    public static final Decorator USER = standard("User");
    public static final Decorator MANUAL = standard("Manual");
    public static final Decorator SCRIPT = standard("Script");
    public static final Decorator RECEIVE = standard("Receive");
    public static final Decorator SEND = standard("Send");
    public static final Decorator RULE = standard("Rule");
    public static final Decorator SERVICE = standard("Service");
    public static final Decorator ALTERNATIVE = standard("Alternative");
  }

  /**
   * can be assigned to any process element; is rendered in normal size for <code>standard</code> use,
   * or small decorator size for <code>intermediate events</code>
   */
  public static interface Ivy
  {
    public static final Decorator PAGE = standard("Page");
    public static final Decorator USER_DIALOG = standard("UserDialog");
    public static final Decorator USER_TASK = standard("UserTask");
    public static final Decorator STEP = standard("Step");
    public static final Decorator DATABASE = standard("Database");
    public static final Decorator WEB_SERVICE = standard("WebService");
    public static final Decorator REST_CLIENT = standard("RestClient");
    public static final Decorator MAIL = standard("Mail");
    public static final Decorator TRIGGER = standard("Trigger");
    public static final Decorator PROGRAM = standard("Program");
    public static final Decorator CALL_AND_WAIT = standard("CallAndWait");

    /**
     * Only the sub-process start and end decorators in this group are small.
     */
    public static final Decorator SUB_START = standard("SubStart").toSmallSize();
    public static final Decorator SUB_END = standard("SubEnd").toSmallSize();

    public static final Decorator SPLIT = standard("Split");
    public static final Decorator JOIN = standard("Join");
    
    public static final Decorator TASKS = standard("Tasks");
    public static final Decorator TASK = standard("Task");
  }

  interface PetriNet 
  {
    public static final Decorator IO = standard("IO");
  }
  
  /**
   * legacy decorators
   */
  interface Legazy
  {
    public static final Decorator DB_PAGE = standard("DatabasePage");
    public static final Decorator PROGRAM_USER_INTERFACE = standard("ProgramUserInterface");
    public static final Decorator ROLE_ASSIGNMENT = standard("RoleAssignment");
    public static final Decorator INBOS = standard("Inbos");
  }

  private Decorator(URI uri)
  {
    super(uri);
  }
  
  public static Decorator standard(String standardName) 
  {
    // Blank names are rejected; unlike cms and resource, no leading slash is added to the name.
    API.checkParameterNotBlank(standardName, "standardName");
    return fromUri(DecoratorResolver.toUri("std", standardName));
  }
  
  public static Decorator cms(String cmsPath) 
  {
    API.checkParameterNotNull(cmsPath, "cmsPath");
    // A missing root is prefixed, so cms("Folder/File.gif") and cms("/Folder/File.gif") both pass
    // "/Folder/File.gif" to the resolver.
    if (!cmsPath.startsWith(ROOT))
    {
      cmsPath = ROOT + cmsPath;
    }
    
    return fromUri(DecoratorResolver.toUri("cms", cmsPath));
  }
  
  public static Decorator resource(String resourcePath) 
  {
    API.checkParameterNotNull(resourcePath, "resourcePath");
    // Same normalisation as cms: "decorator/x.svg" becomes "/decorator/x.svg".
    if (!resourcePath.startsWith(ROOT))
    {
      resourcePath = ROOT + resourcePath;
    }
    return fromUri(DecoratorResolver.toUri("res", resourcePath));
  }
  
  /**
   * @param decoratorUri - a decorator URI like <code>res:/path/Icon.ico</code> or <code>cms:/dir/File.png</code>  
   */
  public static Decorator fromUriString(String decoratorUri) 
  {
    // URI.create throws IllegalArgumentException for a malformed string; neither this method nor
    // fromUri checks the scheme.
    return fromUri(URI.create(decoratorUri));
  }
  
  /**
   * 
   * @param decoratorUri - a decorator URI like <code>std:Step.png</code> or <code>res:/path/Icon.ico</code>  
   */
  public static Decorator fromUri(URI decoratorUri) 
  {
    return new Decorator(decoratorUri);
  }
  
  public URI uri()
  {
    return getValue();
  }
  
  @Override
  public String toString()
  {
    return new StringBuilder("Decorator [uri=")
            .append(getValue())
            .append("]")
            .toString();
  }
  
  public String name()
  {
    // Example: cms:/Folder/File.gif?small has the scheme-specific part /Folder/File.gif?small,
    // which becomes File.gif?small after the last slash, then File.gif without the suffix, then
    // File without the extension.
    String name = getValue().getSchemeSpecificPart();
    if (name.contains(ROOT))
    {
      name = StringUtils.substringAfterLast(name, ROOT);
    }
    // The suffix must go before the extension is cut: "Step?small" has no dot, so
    // substringBeforeLast would return it whole and the suffix would stay in the name.
    name = StringUtils.removeEnd(name, SMALL);
    name = StringUtils.substringBeforeLast(name, ".");
    // Only the first character is upper-cased; a name without a dot, such as NoDecorator, passes
    // the previous step unchanged.
    return StringUtils.capitalize(name);
  }

  public boolean isSmall()
  {
    return StringUtils.endsWith(uri().getSchemeSpecificPart(), SMALL);
  }

  public Decorator toSmallSize()
  {
    // Returning this makes the call idempotent, so the suffix never doubles to "?small?small".
    if (this.isSmall())
    {
      return this;
    }

    return new Decorator(DecoratorResolver.toUri(uri().getScheme(), uri().getSchemeSpecificPart() + SMALL));
  }

  public Decorator toNormalSize()
  {
    if (this.isSmall())
    {
      // Exactly one trailing suffix is removed; a decorator that is not small is returned
      // unchanged.
      return new Decorator(DecoratorResolver.toUri(uri().getScheme(), StringUtils.removeEnd(uri().getSchemeSpecificPart(), SMALL)));
    }
    
    return this;
  }
  
}
