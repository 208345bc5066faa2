/*
 * Outcome of a load request. Success is decided only by whether an unload request was stored, so a
 * successful result always carries the request that can later undo the load.
 */
package ch.veltavan.ivy.richdialog.exec.display;

/**
 *
 * Result for a LOAD request (see LoadDisplayRequest)
 *
 */
public class LoadResult
{
  private UnloadDisplayRequest fUnloadRequest;

  /**
   * Failed results leave the unload request null, which success() reads as failure.
   */
  private LoadResult()
  {
    // empty
  }

  private LoadResult(UnloadDisplayRequest unloadRequest)
  {
    assert unloadRequest != null : "UnloadRequest must not be null for successful LoadResult";
    fUnloadRequest = unloadRequest;
  }

  public static LoadResult createSuccessful(UnloadDisplayRequest unloadRequest)
  {
    return new LoadResult(unloadRequest);
  }

  public static LoadResult createFailed()
  {
    return new LoadResult();
  }

  /**
   * @return true if success
   */
  public boolean success()
  {
    if (fUnloadRequest != null)
    {
      return true;
    }
    return false;
  }

  public UnloadDisplayRequest getUnloadRequest()
  {
    return fUnloadRequest;
  }
}
