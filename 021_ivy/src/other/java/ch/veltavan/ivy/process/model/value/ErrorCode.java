/*
 * Event code for errors, whose parts may only be identifiers or wildcards. The class also defines
 * the built-in codes as a tree, deriving each one from its parent with append. Because append
 * validates its result, a malformed constant fails while the class initializes. The static
 * validation helpers wrap the string in a new instance and use the instance check.
 */
package ch.veltavan.ivy.process.model.value;

import ch.veltavan.checking.FormatChecker;
import ch.veltavan.ivy.checking.CommonFormats;

import java.util.Arrays;
import java.util.List;

/**
 * Represents an ivy error code.
 *
 */
public class ErrorCode extends EventCode<ErrorCode>
{
  /**
   * The first part must match the JAVA_IDENTIFIER pattern of CommonFormats or be the wildcard.
   * Later parts may be any run of ASCII letters, digits and underscores, or a wildcard.
   */
  private static final String JAVA_IDENTIFIER_OR_WILDCARD_PATTERN = "(" + CommonFormats.JAVA_IDENTIFIER.getPattern() + "|\\" + WILDCARD_CHARACTER + ")";
  private static final String CHILD_EVENT_CODE_OR_WILDCARD_PATTERN = "([\\p{Alnum}_]+|\\"
          + WILDCARD_CHARACTER + ")";
  private static final FormatChecker ERROR_CODE_FORMAT = new FormatChecker(
          "Error code format",
          "$|(" + JAVA_IDENTIFIER_OR_WILDCARD_PATTERN + "(\\" + SEPARATOR + CHILD_EVENT_CODE_OR_WILDCARD_PATTERN +
                  ")*)");
  
  /**
   * These private parts serve as building blocks for the public constants below. Java initializes
   * static fields in textual order, so they must stay above their first use, otherwise append
   * would receive null. REST_CLIENT already holds two parts, so IVY_ERROR_REST_CLIENT becomes
   * "ivy:error:rest:client".
   */
  private static final ErrorCode PROGRAM = new ErrorCode("program");
  private static final ErrorCode WEB_SERVICE = new ErrorCode("webservice");
  private static final ErrorCode REST_CLIENT = new ErrorCode("rest:client");
  private static final ErrorCode EXCEPTION = new ErrorCode("exception");
  private static final ErrorCode TIMEOUT = new ErrorCode("timeout");

  public static final ErrorCode WILDCARD = new ErrorCode(ErrorCode.WILDCARD_STRING);
  public static final ErrorCode EMPTY = new ErrorCode("");
  /**
   * CATCH_ALL is the same instance as EMPTY. Through isCatchAll, both the empty code and WILDCARD
   * count as catch-all.
   */
  public static final ErrorCode CATCH_ALL = ErrorCode.EMPTY;

  public static final ErrorCode DEFAULT_THROWN_ERROR = new ErrorCode("undefined");

  public static final ErrorCode UNSPECIFIED = new ErrorCode("unspecified");

  public static final ErrorCode IVY = new ErrorCode("ivy");
  /**
   * Each append validates the joined value, giving for example "ivy:error", then
   * "ivy:error:program", then "ivy:error:program:timeout".
   */
  public static final ErrorCode IVY_ERROR = IVY.append("error");
  public static final ErrorCode IVY_ERROR_SYSTEM = IVY_ERROR.append("system");
  public static final ErrorCode IVY_ERROR_DATABASE = IVY_ERROR.append("database");
  public static final ErrorCode IVY_ERROR_EMAIL = IVY_ERROR.append("email");
  public static final ErrorCode IVY_ERROR_PROGRAM = IVY_ERROR.append(PROGRAM);
  public static final ErrorCode IVY_ERROR_PROGRAM_TIMEOUT = IVY_ERROR_PROGRAM.append(TIMEOUT);
  public static final ErrorCode IVY_ERROR_PROGRAM_EXCEPTION = IVY_ERROR_PROGRAM.append(EXCEPTION);
  public static final ErrorCode IVY_ERROR_WEB_SERVICE = IVY_ERROR.append(WEB_SERVICE);
  public static final ErrorCode IVY_ERROR_WEB_SERVICE_TIMEOUT = IVY_ERROR_WEB_SERVICE.append(TIMEOUT);
  public static final ErrorCode IVY_ERROR_WEB_SERVICE_EXCEPTION = IVY_ERROR_WEB_SERVICE.append(EXCEPTION);
  public static final ErrorCode IVY_ERROR_REST_CLIENT = IVY_ERROR.append(REST_CLIENT);
  public static final ErrorCode IVY_ERROR_SCRIPT = IVY_ERROR.append("script");
  public static final ErrorCode IVY_ERROR_PERSISTENCE = IVY_ERROR.append("persistence");
  public static final ErrorCode IVY_ERROR_LOOP = IVY_ERROR.append("loop");
  public static final ErrorCode IVY_EXPIRY = IVY.append("expiry");
  public static final ErrorCode IVY_EXPIRY_TASK = IVY_EXPIRY.append("task");
  public static final ErrorCode IVY_EXPIRY_INTERMEDIATE_EVENT = IVY_EXPIRY.append("intermediate");

  public static final ErrorCode IVY_SECURITY = IVY.append("security");
  public static final ErrorCode IVY_SECURITY_FORBIDDEN = IVY_SECURITY.append("forbidden");
  
  /**
   * Arrays.asList gives a fixed-size list, whose elements can be replaced but which cannot grow or
   * shrink. It holds every leaf constant of the ivy tree and none of the intermediate ones, such
   * as IVY_ERROR or IVY_ERROR_PROGRAM.
   */
  public static final List<ErrorCode> QUALIFIED_ERROR_CODES = Arrays.asList(IVY_ERROR_SYSTEM,
          IVY_ERROR_DATABASE, IVY_ERROR_EMAIL, IVY_ERROR_PROGRAM_TIMEOUT, IVY_ERROR_PROGRAM_EXCEPTION,
          IVY_ERROR_WEB_SERVICE_TIMEOUT, IVY_ERROR_WEB_SERVICE_EXCEPTION, IVY_ERROR_REST_CLIENT, IVY_ERROR_SCRIPT,
          IVY_ERROR_PERSISTENCE, IVY_ERROR_LOOP, IVY_EXPIRY_TASK, IVY_EXPIRY_INTERMEDIATE_EVENT,
          IVY_SECURITY_FORBIDDEN);

  public static boolean isValid(String errorCode)
  {
    // Validation goes through a throwaway instance, so the static and instance checks always
    // agree.
    return new ErrorCode(errorCode).isValid();
  }

  public static String getValidationMessage(String errorCode)
  {
    return new ErrorCode(errorCode).getValidationMessage();
  }

  public ErrorCode(String value)
  {
    super(value);
  }

  public boolean isDefaultThrownError()
  {
    // True only when this code equals the "undefined" constant.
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
    // removeLastPart on a one-part error code returns this shared EMPTY instance.
    return EMPTY;
  }

  @Override
  protected ErrorCode create(String errorCode)
  {
    return new ErrorCode(errorCode);
  }

}
