package ch.veltavan.util.exception;

import java.util.Map;

/**
 * Instances come only from NotFoundBuilder, because the constructor is private.
 */
public class IvyNotFoundException extends IvyLocalizedRuntimeException
{
  private IvyNotFoundException(String defaultMessage, String messageContentPath, Map<String, Object> arguments, Throwable cause)
  {
    super(defaultMessage, messageContentPath, arguments, cause);
  }

  public static NotFoundBuilder create(String defaultMessage)
  {
    return new NotFoundBuilder(defaultMessage);
  }

  public static final class NotFoundBuilder extends Builder<NotFoundBuilder>
  {
    /**
     * Use {@link IvyNotFoundException#create(String)} which is returning an instance to describe this type of exception.
     *
     * @param defaultMessage FallBack message if the {@code messageContentPath} does not resolve to a localization value.
     */
    public NotFoundBuilder(String defaultMessage)
    {
      super(defaultMessage);
    }

    /**
     * When all arguments are set, creates the Exception object
     *
     * @return as input defined {@link IvyNotFoundException}
     */
    public IvyNotFoundException toException()
    {
      // The relative path is placed under the NotFound folder. For example, "user/missing" becomes
      // "/Error/Exception/NotFound/user/missing". A leading "/" is rejected by the builder, so no
      // double slash appears.
      return new IvyNotFoundException(defaultMessage(),
              "/Error/Exception/NotFound/"+messageContentPath(),
              arguments(),
              cause());
    }
  }
}
