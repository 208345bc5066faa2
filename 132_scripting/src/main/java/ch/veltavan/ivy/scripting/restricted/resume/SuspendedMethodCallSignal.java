package ch.veltavan.ivy.scripting.restricted.resume;

/**
 * This signal is used to resolve a suspended method call, when the signal state
 * is saved successfully and a new signal is created and thrown.
 * 
 */
public class SuspendedMethodCallSignal extends Error
{

  private static final long serialVersionUID = 4381019039801466078L;

  private IResumeDataHolder fResumeDataHolder;
  private String fToString;

  public SuspendedMethodCallSignal()
  {
    this("unknown", "unknown");
  }

  public SuspendedMethodCallSignal(String richDialogId, String suspendedMethodSignature)
  {
    // The text is built once and returned by toString. No message reaches Error, so getMessage
    // returns null.
    fToString = "Suspended method call: [" + richDialogId + "," + suspendedMethodSignature + "]";
  }

  @Override
  public String toString()
  {
    return fToString;
  }

  public void setResumeDataHolder(IResumeDataHolder resumeDataHolder)
  {
    fResumeDataHolder = resumeDataHolder;
  }

  public IResumeDataHolder getResumeDataHolder()
  {
    return fResumeDataHolder;
  }

  /**
   * Hands the holder over and clears it. Later get or remove calls return null until a holder is
   * set again.
   */
  public IResumeDataHolder removeResumeDataHolder()
  {
    IResumeDataHolder resumeDataHolder = fResumeDataHolder;
    fResumeDataHolder = null;
    return resumeDataHolder;
  }

}
