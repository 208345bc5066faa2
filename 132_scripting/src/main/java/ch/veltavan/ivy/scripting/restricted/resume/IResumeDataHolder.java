package ch.veltavan.ivy.scripting.restricted.resume;

/**
 * Stack of resume data, last pushed on top. Pop removes the top entry and peek leaves it in place.
 * Both return null when the stack is empty.
 */
public interface IResumeDataHolder
{

  /**
   * Pushes the provided {@link IvyScriptResumeData} on the
   * {@link IvyScriptResumeData}-stack.
   * 
   * @param resumeData
   * @throws IllegalStateException
   */
  public void pushResumeData(IvyScriptResumeData resumeData) throws IllegalStateException;

  /**
   * Pops the upper most {@link IvyScriptResumeData} from the
   * {@link IvyScriptResumeData}-stack. Returns null if stack is already empty.
   * 
   * @return
   * @throws IllegalStateException
   */
  public IvyScriptResumeData popResumeData() throws IllegalStateException;

  /**
   * Peeks the upper most {@link IvyScriptResumeData} from the
   * {@link IvyScriptResumeData}-stack. Does not removed the object from the
   * stack. Returns null if stack is empty.
   * 
   * @return
   */
  public IvyScriptResumeData peekResumeData();

}
