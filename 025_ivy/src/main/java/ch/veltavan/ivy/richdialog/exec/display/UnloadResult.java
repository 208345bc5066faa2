/*
 * Immutable success flag for an unload request, built only through the two static factories;
 * failure() is its negation and toString prints "success" or "failure".
 */
package ch.veltavan.ivy.richdialog.exec.display;

/**
 *
 * Result for unload request (see UnloadDisplayRequest)
 *
 */
public class UnloadResult
{
  private boolean fSuccess;

  /**
   * The no-argument form produces the failed result.
   */
  private UnloadResult()
  {
    fSuccess  = false;
  }

  private UnloadResult(boolean success)
  {
    fSuccess  = success;
  }

  public static UnloadResult createSuccessful()
  {
    return new UnloadResult(true);
  }

  public static UnloadResult createFailed()
  {
    return new UnloadResult();
  }

  /**
   *
   * @return true if success
   */
  public boolean success()
  {
    return fSuccess;
  }

  /**
   *
   * @return true if failure
   */
  public boolean failure()
  {
    return ! success();
  }

  @Override
  public String toString()
  {
    return  success() ? "success" : "failure";
  }
}
