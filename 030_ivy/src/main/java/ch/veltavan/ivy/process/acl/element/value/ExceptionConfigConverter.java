/*
 * Converts between a raw exception aspect string and exception config objects, in both directions.
 * An instance holds one aspect string and reads it into an IgnoreableExceptionConfig or an
 * ExceptionConfig; the static methods write a config back to such a string. Text starting with
 * ">>" means the exception is ignored. A PID followed by "-buffer" names a handler target. An
 * empty or null aspect means default handling. The custom-error variants also read any other text
 * as an error code.
 */
package ch.veltavan.ivy.process.acl.element.value;

import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.converter.ExConverter;

import org.apache.commons.lang3.StringUtils;

public class ExceptionConfigConverter {

  /**
   * May be null, since TaskConverter passes a map lookup straight in; every StringUtils call below
   * treats null like an empty string.
   */
  private String aspect;

  public ExceptionConfigConverter(String exceptionAspect) {
   aspect = exceptionAspect;
  }

  public IgnoreableExceptionConfig toAccessPermissionException() {
    return toIgnoreException(ErrorCode.IVY_SECURITY_FORBIDDEN);
  }

  public IgnoreableExceptionConfig toIgnoreException(ErrorCode error) {
    // The ">>" test comes first, so ">> Ignore Exception" is read as ignored whatever else the
    // text holds.
    if (StringUtils.startsWith(aspect, ">>")) {
      return IgnoreableExceptionConfig.createIgnored(error);
    }

    // removeEnd strips the suffix only if it is there, so "P1-f5-buffer" gives PID "P1-f5" and a
    // plain "P1-f5" is also taken as a PID; null, "" or just "-buffer" end up empty and give the
    // default config.
    var pid = StringUtils.removeEnd(aspect, "-buffer");
    if (StringUtils.isEmpty(pid)) {
      return IgnoreableExceptionConfig.createDefault(error);
    }

    return IgnoreableExceptionConfig.createHandled(PID.of(pid), error);
  }

  /**
   * Like {@link #toIgnoreException(ErrorCode)} but allows setting a custom error code.
   */
  public IgnoreableExceptionConfig toIgnoreExceptionWithCustomError(ErrorCode defaultError) {
    if (StringUtils.isEmpty(aspect)) {
      return IgnoreableExceptionConfig.createDefault(defaultError);
    } else {
      if (StringUtils.startsWith(aspect, ">>")) {
        return IgnoreableExceptionConfig.createIgnored(defaultError);
      } else if (StringUtils.endsWith(aspect, "-buffer")) {
        var pid = StringUtils.removeEnd(aspect, "-buffer");
        if (StringUtils.isNotEmpty(pid)) {
          return IgnoreableExceptionConfig.createHandled(PID.of(pid), defaultError);
        }
      }
      // Any remaining text, for example "my:error", becomes the error code of a default config;
      // unlike toIgnoreException, text without "-buffer" is never read as a PID.
      ErrorCode errorCode = new ErrorCode(aspect);
      return IgnoreableExceptionConfig.createDefault(errorCode);
    }
  }

  public ExceptionConfig toException(ErrorCode error) {
    return ExConverter.fromString(error, aspect);
  }

  /**
   * Inverse of toIgnoreException: the ignored case is checked before the handler case, and the
   * empty result reads back as the default config.
   */
  public static String toExceptionAspect(ExceptionConfig exception) {
    if (exception instanceof IgnoreableExceptionConfig
        && ((IgnoreableExceptionConfig) exception).isIgnored()) {
      return ">> Ignore Exception";
    }
    if (!exception.hasExceptionStart()) {
      return "";
    }
    return exception.getTarget().getRawPid() + "-buffer";
  }

  /** Like #toExceptionAspect(ExceptionConfig) but allows writing a custom error code. */
  public static String toExceptionAspectWithCustomError(ExceptionConfig exception) {
    if (exception instanceof IgnoreableExceptionConfig
        && ((IgnoreableExceptionConfig) exception).isIgnored()) {
      return ">> Ignore Exception";
    } else if (exception.hasExceptionStart()) {
      return exception.getTarget().getRawPid() + "-buffer";
    } else {
      return exception.getErrorCode().getRawCode();
    }
  }
}
