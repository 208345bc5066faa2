package ch.veltavan.util.exception;

import ch.veltavan.api.API;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.exception.localized.CmLocalizedException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

/**
 * This abstract class it the super class of all Ivy Runtime Exceptions which are localized.
 * If you do not want to loosen type hierarchies from your exceptions but to be localized anyway,
 * you could implement the interface {@link CmLocalizedException} only, for localization.
 *
 */
public abstract class IvyLocalizedRuntimeException extends IvyRuntimeException implements CmLocalizedException
{
  private final String messageContentPath;
  private final Map<String, Object> arguments;

  /**
   * The message passed to super already has its arguments substituted. The raw path and arguments
   * are kept for a later localized lookup.
   */
  protected IvyLocalizedRuntimeException(String defaultMessage, String messageContentPath, Map<String, Object> arguments, Throwable cause)
  {
    super(replaceArguments(defaultMessage, arguments), cause);
    this.messageContentPath = messageContentPath;
    this.arguments = arguments;
  }

  @Override
  public String messageContentPath()
  {
    return messageContentPath;
  }

  @Override
  public Map<String, Object> arguments()
  {
    return arguments;
  }

  /**
   * Arguments must not be null, because isEmpty is called on them. An empty map returns the
   * message unchanged. Otherwise ${name} placeholders are replaced: "File ${file} missing" with
   * file=a.txt gives "File a.txt missing".
   */
  public static String replaceArguments(String defaultMessage, Map<String, Object> arguments)
  {
    if (arguments.isEmpty())
    {
      return defaultMessage;
    }
    var sub = new StringSubstitutor(arguments);
    return sub.replace(defaultMessage);
  }

  /**
   * T is the subclass builder itself, so chained calls keep the subclass type and reach its
   * toException.
   */
  public static class Builder<T extends Builder<T>>
  {
    private String messageContentPath;
    private Map<String, Object> arguments = null;
    private Throwable cause;
    private final String defaultMessage;

    protected Builder(String defaultMessage)
    {
      API.checkParameterNotBlank(defaultMessage, "defaultMessage");
      this.defaultMessage = defaultMessage;
    }

    /**
     * Defines a targeted resource by the relative location from the Exception folder
     *
     * @param messageContentPath must not start with /
     */
    public T messageContentPath(String messageContentPath)
    {
      API.checkParameterNotBlank(messageContentPath, "messageContentPath");
      var trimmedPath = messageContentPath.trim();
      // Leading or trailing spaces are rejected instead of being silently trimmed.
      API.checkTrue(trimmedPath.length() == messageContentPath.length(), "Parameter messageContentPath must not start or end with spaces");
      API.checkFalse(trimmedPath.startsWith("/"), "Parameter messageContentPath must not start with /");

      this.messageContentPath = trimmedPath;
      return me();
    }

    /**
     * Allows to replace arguments in the message string, which is resolved from the {@code messageContentPath}.
     *
     * @param name of the argument to replace
     * @param value of the replacement, usually converted via #toString
     * @return builder chain
     */
    public T replace(String name, Object value)
    {
      API.checkParameterNotBlank(name, "name");
      // The map is created on first use. Replacing the same name again overwrites the earlier
      // value.
      if (arguments == null)
      {
        this.arguments = new HashMap<>();
      }
      this.arguments.put(name, value);
      return me();
    }

    /**
     * Marks the wrapped cause exception.
     * @param cause the wrapped exception, must not be null
     * @return builder chain
     */
    public T cause(Throwable cause)
    {
      API.checkParameterNotNull(cause, "cause");
      this.cause = cause;
      return me();
    }

    /**
     * Returns an empty map or an immutable copy, so later builder calls never change a built
     * exception. Map.copyOf rejects null values.
     */
    protected Map<String, Object> arguments()
    {
      if (arguments == null)
      {
        return Map.of();
      }
      return Map.copyOf(arguments);
    }

    protected Throwable cause()
    {
      return this.cause;
    }

    protected String messageContentPath()
    {
      return messageContentPath;
    }

    protected String defaultMessage()
    {
      return defaultMessage;
    }

    /**
     * The cast holds as long as each subclass passes itself as T.
     */
    @SuppressWarnings("unchecked")
    private T me()
    {
      return ((T) this);
    }
  }
}
