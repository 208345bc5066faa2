/*
 * Holds the string error codes used by validation. Each code begins with the shared prefix
 * constant.
 */
package ch.veltavan.ivy.ulc.shared.validation;

public final class IvyErrorCodes
{
  public static final String IVY_ERROR_CODE_PREFIX = "IVY_ERROR_CODE.";
  public static final String IVY_ERROR_CODE_SERVER_SIDE = "IVY_ERROR_CODE.serverside";
  public static final String IVY_ERROR_CODE_MANDATORY = "IVY_ERROR_CODE.mandatory";

  private IvyErrorCodes()
  {
  }
}
