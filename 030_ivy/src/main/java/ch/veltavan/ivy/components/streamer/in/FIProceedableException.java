package ch.veltavan.ivy.components.streamer.in;

/**
 * A flaw in data after which the parsing can proceed.
 */
public class FIProceedableException extends FileInException
{
  private static final long serialVersionUID = 1;

  public FIProceedableException()
  {
    super();
  }

  /**
   * parseBody catches this type and continues with the next command.
   */
  public FIProceedableException(String msg)
  {
    super(msg);
  }

}
