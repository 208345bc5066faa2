/*
 * Return data for resuming a rich dialog, which can check that a resume stack given later is built
 * on the same previous request. The identity hash of that request is recorded; -1 marks the
 * version-only constructor, where no such check is made.
 */
package ch.veltavan.ivy.richdialog.exec.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.execution.restricted.DialogReturnData;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.restricted.ResumeStack;

public class RichDialogResumeData extends DialogReturnData
{
  private ResumeStack fResumeStack;

  private final int previousRequestHashCode;

  public RichDialogResumeData(String richDialogId, IProcessRequest previousRequest)
  {
    super(richDialogId, previousRequest);
    API.checkNotNull(previousRequest, "previousRequest");
    // The identity hash is used instead of hashCode, so only the very same request object matches.
    this.previousRequestHashCode = System.identityHashCode(previousRequest);
  }

  public RichDialogResumeData(String richDialogId, IProcessModelVersion previousRequestPmv)
  {
    super(richDialogId, previousRequestPmv);
    API.checkNotNull(previousRequestPmv, "previousRequestPmv");
    this.previousRequestHashCode = -1;
  }

  public void setResumeStack(ResumeStack resumeStack)
  {
    // The top of the stack must be the same request object that was recorded; with the -1 marker
    // any stack is accepted.
    if (previousRequestHashCode != -1 &&
      System.identityHashCode(resumeStack.peek()) != previousRequestHashCode)
    {
      throw new IllegalStateException("Given resume stack is not based on previous request");
    }

    this.fResumeStack = resumeStack;
  }

  public ResumeStack getResumeStack()
  {
    return fResumeStack;
  }

}
