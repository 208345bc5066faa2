/*
 * Defines error codes as colon-separated paths: the first segment is a Java identifier or '*', and
 * later segments are letters, digits, underscores or '*'. The ready-made codes are built by
 * appending segments to shorter codes. EventCode's generic operations call back into create, empty
 * and getFormatChecker, so every code they derive is an ErrorCode validated against this format.
 */
package ch.veltavan.ivy.process.model.value;

import ch.veltavan.checking.FormatChecker;
import ch.veltavan.ivy.checking.CommonFormats;

import java.util.Arrays;
import java.util.List;

public class ErrorCode extends EventCode<ErrorCode>
{
  private static final String JAVA_IDENTIFIER_OR_WILDCARD_PATTERN = "(" + CommonFormats.JAVA_IDENTIFIER.getPattern() + "|\\*)";
  private static final String CHILD_EVENT_CODE_OR_WILDCARD_PATTERN = "([\\p{Alnum}_]+|\\*)";

  /**
   * Declared before every constant that calls append, because static fields initialize in textual
   * order and append validates its result through this checker; placed below them, it would still
   * be null when append runs.
   */
  private static final FormatChecker ERROR_CODE_FORMAT = new FormatChecker("Error code format",
          "$|(" + JAVA_IDENTIFIER_OR_WILDCARD_PATTERN + "(" + "\\" + SEPARATOR + CHILD_EVENT_CODE_OR_WILDCARD_PATTERN + ")*)");

  /**
   * Building blocks reused by the public constants below; REST_CLIENT already holds two segments,
   * so IVY_ERROR_REST_CLIENT becomes ivy:error:rest:client.
   */
  private static final ErrorCode PROGRAM = ErrorCode.of("program");
  private static final ErrorCode WEB_SERVICE = ErrorCode.of("webservice");
  private static final ErrorCode REST_CLIENT = ErrorCode.of("rest:client");
  private static final ErrorCode EXCEPTION = ErrorCode.of("exception");
  private static final ErrorCode TIMEOUT = ErrorCode.of("timeout");;

  public static final ErrorCode WILDCARD = ErrorCode.of(WILDCARD_STRING);

  public static final ErrorCode EMPTY = ErrorCode.of("");
  /**
   * The same instance as EMPTY; an empty code has no parts, and isCatchAll reports it as catching
   * everything.
   */
  public static final ErrorCode CATCH_ALL = EMPTY;

  public static final ErrorCode DEFAULT_THROWN_ERROR = ErrorCode.of("undefined");
  public static final ErrorCode UNSPECIFIED = ErrorCode.of("unspecified");

  public static final ErrorCode IVY = ErrorCode.of("ivy");
  /**
   * Each append joins with the separator, e.g. IVY_ERROR.append(PROGRAM).append(TIMEOUT) gives
   * ivy:error:program:timeout.
   */
  public static final ErrorCode IVY_ERROR     = IVY.append("error");
  public static final ErrorCode IVY_ERROR_SYSTEM      = IVY_ERROR.append("system");
  public static final ErrorCode IVY_ERROR_DATABASE    = IVY_ERROR.append("database");
  public static final ErrorCode IVY_ERROR_EMAIL       = IVY_ERROR.append("email");
  public static final ErrorCode IVY_ERROR_PROGRAM     = IVY_ERROR.append(PROGRAM);
  public static final ErrorCode IVY_ERROR_PROGRAM_TIMEOUT = IVY_ERROR_PROGRAM.append(TIMEOUT);
  public static final ErrorCode IVY_ERROR_PROGRAM_EXCEPTION = IVY_ERROR_PROGRAM.append(EXCEPTION);
  public static final ErrorCode IVY_ERROR_WEB_SERVICE = IVY_ERROR.append(WEB_SERVICE);
  public static final ErrorCode IVY_ERROR_WEB_SERVICE_TIMEOUT = IVY_ERROR_WEB_SERVICE.append(TIMEOUT);
  public static final ErrorCode IVY_ERROR_WEB_SERVICE_EXCEPTION = IVY_ERROR_WEB_SERVICE.append(EXCEPTION);
  public static final ErrorCode IVY_ERROR_REST_CLIENT = IVY_ERROR.append(REST_CLIENT);
  public static final ErrorCode IVY_ERROR_SCRIPT = IVY_ERROR.append("script");
  public static final ErrorCode IVY_ERROR_PERSISTENCE = IVY_ERROR.append("persistence");
  public static final ErrorCode IVY_ERROR_LOOP      = IVY_ERROR.append("loop");
  public static final ErrorCode IVY_EXPIRY = IVY.append("expiry");
  public static final ErrorCode IVY_EXPIRY_TASK = IVY_EXPIRY.append("task");
  public static final ErrorCode IVY_EXPIRY_INTERMEDIATE_EVENT = IVY_EXPIRY.append("intermediate");
  public static final ErrorCode IVY_SECURITY = IVY.append("security");
  public static final ErrorCode IVY_SECURITY_FORBIDDEN = IVY_SECURITY.append("forbidden");

  /**
   * Holds only leaf codes: ivy:error:program and ivy:error:webservice appear only through their
   * timeout and exception children. Arrays.asList gives a fixed-size list, so add and remove
   * throw.
   */
  public static final List<ErrorCode> QUALIFIED_ERROR_CODES = Arrays.asList(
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
          IVY_SECURITY_FORBIDDEN);

  /**
   * Always checks against the ErrorCode format, even for text that an IgnoredErrorCode would
   * accept.
   */
  public static boolean isValid(String errorCode)
  {
    return ErrorCode.of(errorCode).isValid();
  }

  public static String getValidationMessage(String errorCode)
  {
    return ErrorCode.of(errorCode).getValidationMessage();
  }

  public static ErrorCode of(String value)
  {
    return new ErrorCode(value);
  }

  @Deprecated(forRemoval = true, since = "12.0.12")
  public ErrorCode(String value)
  {
    super(value);
  }

  public boolean isDefaultThrownError()
  {
    return equals(DEFAULT_THROWN_ERROR);
  }

  @Override
  protected FormatChecker getFormatChecker()
  {
    return ERROR_CODE_FORMAT;
  }

  @Override
  protected ErrorCode empty()
  {
    return EMPTY;
  }

  /**
   * EventCode uses this in append and removeLastPart, so codes derived from an IgnoredErrorCode
   * come back as plain ErrorCode values.
   */
  @Override
  protected ErrorCode create(String errorCode)
  {
    return ErrorCode.of(errorCode);
  }

}
