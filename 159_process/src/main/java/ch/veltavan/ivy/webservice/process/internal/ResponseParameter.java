package ch.veltavan.ivy.webservice.process.internal;

/**
 * Defines WebService process parameters that are filled when the web service
 * bean releases the action.
 *
 * @exclude
 */
public interface ResponseParameter
{
  /** Response field that contains the result object of the web service call. */
  public static final String WS_RESPONSE = "wsResponse";

  /** Response field that contains the last exception that occurred during the call. */
  public static final String WS_EXCEPTION = "wsException";
}
