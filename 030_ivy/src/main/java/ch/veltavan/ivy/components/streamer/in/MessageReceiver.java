package ch.veltavan.ivy.components.streamer.in;

/**
 * Default receiver that ignores messages and progress and always lets streaming proceed;
 * subclasses override what they need.
 */
public class MessageReceiver
{

  public void message(String msg)
  {
  }

  /**
   * Empty callback method 
   * @param pos ignored
   * @param length ignored
   */
  public void progress(long pos, long length)
  {
    // ignored by default
  }

  /**
   * @param pe Proceedable exception
   * @return true if streaming layer is to proceed, else false.
   */
  public boolean proceedableException(FIProceedableException pe)
  {
    return true;
  }
  
}
