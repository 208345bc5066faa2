package ch.veltavan.ivy.components.streamer.in;

/**
 * A fatal flaw in data that stops the parsing.
 */
public class FIFatalException extends FileInException
{
  private static final long serialVersionUID = 1;

  public FIFatalException()
  {
    super();
  }

  public FIFatalException(String msg)
  {
    super(msg);
  }

  /**
   * The cause is kept, so wrapped runtime exceptions from the parser keep their stack trace.
   */
  public FIFatalException(String msg, Throwable cause)
  {
    super(msg, cause);
  }

}
