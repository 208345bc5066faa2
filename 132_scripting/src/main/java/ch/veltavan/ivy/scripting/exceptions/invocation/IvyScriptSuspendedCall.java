package ch.veltavan.ivy.scripting.exceptions.invocation;

import ch.veltavan.ivy.scripting.restricted.resume.IResumeDataHolder;
import ch.veltavan.ivy.scripting.restricted.resume.IvyScriptResumeData;
import ch.veltavan.ivy.scripting.restricted.resume.SuspendedMethodCallSignal;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;

/**
 * Invocation of an operation failed, because the operation itself has requested suspension of this call.
 * 
 * Resume data is delegated to the {@link IResumeDataHolder} of the suspension signal.
 * 
 */
public class IvyScriptSuspendedCall extends IvyScriptMethodInvocationException implements IResumeDataHolder
{
  private static final long serialVersionUID = -5976333368631267128L;

  /**
   * @param cause a signal that will carry continuation data
   */
  public IvyScriptSuspendedCall(IIvyMethod method, Object receiver, Object[] arguments, SuspendedMethodCallSignal cause)
  {
    super(method, receiver, arguments, cause);
  }

  /**
   * The cast holds because the only constructor takes a SuspendedMethodCallSignal as its cause.
   */
  public SuspendedMethodCallSignal getSuspensionSignal()
  {
    return (SuspendedMethodCallSignal)getCause();
  }

  /**
   * Resume data is not kept on this exception. Push, pop and peek all act on the signal's holder,
   * so both see the same stack.
   */
  @Override
  public void pushResumeData(IvyScriptResumeData resumeInformation) throws IllegalStateException
  {
    getSuspensionSignal().getResumeDataHolder().pushResumeData(resumeInformation);
  }

  @Override
  public IvyScriptResumeData popResumeData() throws IllegalStateException
  {
    return getSuspensionSignal().getResumeDataHolder().popResumeData();
  }

  @Override
  public IvyScriptResumeData peekResumeData()
  {
    return getSuspensionSignal().getResumeDataHolder().peekResumeData();
  }

}
