package ch.veltavan.ivy.process.model.value.converter;

import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts between the text form of an exception setting and its config. The text is
 * ">>"-prefixed (the exception is ignored), "&lt;pid&gt;-buffer" (the exception is handled by the
 * exception start with that pid), blank (the exception raises the default error) or an error code.
 */
public class ExConverter
{
  /** Text of an ignored exception. */
  public static final String IGNORE = ">> Ignore Exception";
  private static final String IGNORE_PREFIX = ">>";
  private static final String BUFFER_SUFFIX = "-buffer";

  private ExConverter()
  {
  }

  /**
   * @param error the error raised when the text names no other one
   * @param text the text form, may be null
   * @return the config
   */
  public static ExceptionConfig fromString(ErrorCode error, String text)
  {
    if (StringUtils.isBlank(text))
    {
      return new ExceptionConfig(error);
    }
    if (text.startsWith(IGNORE_PREFIX))
    {
      return IgnoreableExceptionConfig.createIgnored(error);
    }
    if (text.endsWith(BUFFER_SUFFIX))
    {
      var pid = StringUtils.removeEnd(text, BUFFER_SUFFIX);
      if (StringUtils.isNotBlank(pid))
      {
        return new ExceptionConfig(PID.of(pid), error);
      }
    }
    return new ExceptionConfig(new ErrorCode(text));
  }

  /**
   * @param config the config
   * @return the text form: {@link #IGNORE} for an ignored exception, "&lt;pid&gt;-buffer" for one
   *         handled by an exception start, else an empty text
   */
  public static String fromConfig(ExceptionConfig config)
  {
    if (config instanceof IgnoreableExceptionConfig ignoreable && ignoreable.isIgnored())
    {
      return IGNORE;
    }
    if (config.hasExceptionStart())
    {
      return config.getTarget().getRawPid() + BUFFER_SUFFIX;
    }
    return "";
  }
}
