package ch.veltavan.ivy.richdialog.testframework;

/**
 * The result of the testing of a {@code RichDialogTest}.
 * 
 */
public class RichDialogTestResult
{
  /**
   * A new result counts as passed. The suite always sets the failed flag and the reason together.
   */
  private boolean fFailed = false;
  private Throwable fFailureReason = null;

  public RichDialogTestResult()
  {
  }

  /**
   * Indicates that this test has failed.
   */
  public void setFailed()
  {
    fFailed = true;
  }

  /**
   * Answers whether or not the test failed.
   *
   * @return <code>true</code> if test failed; <code>false</code> otherwise
   */
  public boolean isFailed()
  {
    return fFailed;
  }

  /**
   * Sets the reason for this test to fail.
   * 
   * @param failureReason reason for test to fail
   */
  public void setFailureReason(Throwable failureReason)
  {
    fFailureReason = failureReason;
  }

  /**
   * Returns the reason why this test failed.
   * 
   * @return throwable specifying reason why test failed
   */
  public Throwable getFailureReason()
  {
    return fFailureReason;
  }
}
