package ch.veltavan.util.exception;

import java.util.Map;

/**
 * Instances come only from PermissionDeniedBuilder, because the constructor is private.
 */
public class IvyPermissionDeniedException extends IvyLocalizedRuntimeException
{
  private IvyPermissionDeniedException(String defaultMessage, String messageContentPath, Map<String, Object> arguments, Throwable cause)
  {
    super(defaultMessage, messageContentPath, arguments, cause);
  }

  public static PermissionDeniedBuilder create(String defaultMessage)
  {
    return new PermissionDeniedBuilder(defaultMessage);
  }

  public static final class PermissionDeniedBuilder extends Builder<PermissionDeniedBuilder>
  {
    /**
     * Use {@link IvyPermissionDeniedException#create(String)} which is returning an instance to describe this type of exception.
     *
     * @param defaultMessage FallBack message if the {@code messageContentPath} does not resolve to a localization value.
     */
    public PermissionDeniedBuilder(String defaultMessage)
    {
      super(defaultMessage);
    }

    /**
     * When all arguments are set, creates the Exception object
     *
     * @return as input defined {@link IvyPermissionDeniedException}
     */
    public IvyPermissionDeniedException toException()
    {
      // The relative path is placed under the PermissionDenied folder. For example, "case/read"
      // becomes "/Error/Exception/PermissionDenied/case/read". A leading "/" is rejected by the
      // builder, so no double slash appears.
      return new IvyPermissionDeniedException(defaultMessage(),
              "/Error/Exception/PermissionDenied/"+messageContentPath(),
              arguments(),
              cause());
    }
  }
}
