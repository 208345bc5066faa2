package ch.veltavan.ivy.macro;

/**
 * Thrown when macros (embedded scripts like {@code <%= in.name %>}) of a text cannot be expanded.
 */
public class MacroException extends Exception
{
  private static final long serialVersionUID = 1L;

  public MacroException(String message)
  {
    super(message);
  }

  public MacroException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
