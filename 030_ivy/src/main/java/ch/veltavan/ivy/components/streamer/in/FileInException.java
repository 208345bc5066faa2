package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.exception.SpecsException;

/**
 * The exception hierarchy of this package allows the builder to distinguish different
 * levels of error seriousness.
 */
public class FileInException extends SpecsException
{
  private static final long serialVersionUID = 7326810436643422366L;
  private String sourceFragment = null;

  public FileInException()
  {
    super();
  }

  public FileInException(String msg)
  {
    super(msg);
  }

  public FileInException(String msg, Throwable cause)
  {
    super(msg, cause);
  }

  @Override
  public String toString()
  {
    String s = super.toString();
    if (sourceFragment != null)
    {
      // The fragment is appended only when one was set, for example ". Source Fragment: <a b #
      // (5)>".
      s += ". Source Fragment: <" + sourceFragment + ">";
    }
    return s;
  }

  /**
   * To be set only by the file-in parser.
   */
  void setSourceFragment(String _sourceFragment)
  {
    // parseBody sets this to the hint of the failing command.
    sourceFragment = _sourceFragment;
  }

  String getSourceFragment()
  {
    // "?" is returned when no fragment was set.
    return sourceFragment != null ? sourceFragment : "?";
  }

}
