/*
 * Defines error codes as colon-separated event codes, plus a set of shared constants built by
 * appending parts to a common root: IVY_ERROR_SYSTEM, for example, has the raw text
 * "ivy:error:system". Every constant and every factory call goes through of, which wraps the raw
 * string in ErrorCodeImpl. That record supplies validation, splitting and appending. The static
 * isValid and getValidationMessage helpers build a short-lived code only to run its format check
 * on the given string.
 */
package ch.veltavan.ivy.process.model.value;

import ch.veltavan.ivy.process.model.value.impl.ErrorCodeImpl;

import java.util.Arrays;
import java.util.List;

public interface ErrorCode extends EventCode<ErrorCode>
{
  /**
   * A single "*" part matches any part in the same position when used as a pattern.
   */
  ErrorCode WILDCARD = of(WILDCARD_STRING);
  ErrorCode EMPTY = of("");
  /**
   * The same instance as EMPTY, because an empty code counts as catch-all just like a code made
   * only of wildcards.
   */
  ErrorCode CATCH_ALL = EMPTY;

  ErrorCode DEFAULT_THROWN_ERROR = of("undefined");
  ErrorCode UNSPECIFIED = of("unspecified");

  ErrorCode IVY = of("ivy");
  /**
   * append joins the parts with ':' and throws IllegalArgumentException when the result is
   * invalid, so a malformed constant would make initialization of this interface fail.
   */
  ErrorCode IVY_ERROR = IVY.append("error");

  ErrorCode IVY_ERROR_SYSTEM = IVY_ERROR.append("system");
  ErrorCode IVY_ERROR_DATABASE = IVY_ERROR.append("database");
  ErrorCode IVY_ERROR_EMAIL = IVY_ERROR.append("email");
  /**
   * Passing of("program") gives the same result as passing the plain string, since the string
   * overload wraps the part through create first.
   */
  ErrorCode IVY_ERROR_PROGRAM =  IVY_ERROR.append(of("program"));
  ErrorCode IVY_ERROR_PROGRAM_TIMEOUT = IVY_ERROR_PROGRAM.append(of("timeout"));
  ErrorCode IVY_ERROR_PROGRAM_EXCEPTION = IVY_ERROR_PROGRAM.append(of("exception"));
  ErrorCode IVY_ERROR_WEB_SERVICE = IVY_ERROR.append(of("webservice"));
  /**
   * The times between the Web service request was sent and the response was received have expired.
   */
  ErrorCode IVY_ERROR_WEB_SERVICE_TIMEOUT = IVY_ERROR_WEB_SERVICE.append(of("timeout"));
  /**
   * A Web service invocation threw an exception.
   */
  ErrorCode IVY_ERROR_WEB_SERVICE_EXCEPTION = IVY_ERROR_WEB_SERVICE.append(of("exception"));
  /**
   * A REST client invocation threw an exception.
   */
  ErrorCode IVY_ERROR_REST_CLIENT = IVY_ERROR.append(of("rest:client"));
  /**
   * An error happened in the execution of a script.
   */
  ErrorCode IVY_ERROR_SCRIPT = IVY_ERROR.append("script");
  /**
   * An error happened in the persistence subsystem.
   */
  ErrorCode IVY_ERROR_PERSISTENCE = IVY_ERROR.append("persistence");
  ErrorCode IVY_ERROR_LOOP= IVY_ERROR.append("loop");

  ErrorCode IVY_EXPIRY = IVY.append("expiry");
  ErrorCode IVY_EXPIRY_TASK = IVY_EXPIRY.append("task");
  ErrorCode IVY_EXPIRY_INTERMEDIATE_EVENT = IVY_EXPIRY.append("intermediate");

  ErrorCode IVY_SECURITY = IVY.append("security");
  ErrorCode IVY_SECURITY_FORBIDDEN = IVY_SECURITY.append("forbidden");

  /**
   * Holds only the leaf codes, not the intermediate roots such as IVY_ERROR or IVY_ERROR_PROGRAM.
   * Arrays.asList gives a fixed-size list, so adding or removing elements throws.
   */
  List<ErrorCode> QUALIFIED_ERROR_CODES = Arrays.asList(
          IVY_ERROR_SYSTEM,
          IVY_ERROR_DATABASE,
          IVY_ERROR_EMAIL,
          IVY_ERROR_PROGRAM_TIMEOUT,
          IVY_ERROR_PROGRAM_EXCEPTION,
          IVY_ERROR_WEB_SERVICE_TIMEOUT,
          IVY_ERROR_WEB_SERVICE_EXCEPTION,
          IVY_ERROR_REST_CLIENT,
          IVY_ERROR_SCRIPT,
          IVY_ERROR_PERSISTENCE,
          IVY_ERROR_LOOP,
          IVY_EXPIRY_TASK,
          IVY_EXPIRY_INTERMEDIATE_EVENT,
          IVY_SECURITY_FORBIDDEN
  );

  static boolean isValid(String errorCode)
  {
    return ErrorCode.of(errorCode).isValid();
  }

  static String getValidationMessage(String errorCode)
  {
    return ErrorCode.of(errorCode).getValidationMessage();
  }

  static ErrorCode of(String value)
  {
    return new ErrorCodeImpl(value);
  }

  /**
   * Record equality also compares the class, so only an ErrorCodeImpl whose raw text is
   * "undefined" matches. An IgnoredErrorCode never matches, because its raw text always carries
   * the ignore prefix.
   */
  default boolean isDefaultThrownError()
  {
    return equals(DEFAULT_THROWN_ERROR);
  }

}
