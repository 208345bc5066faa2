package ch.veltavan.util.adapter;

/**
 * Adapting an object to another type failed (thrown unchecked from an adapter factory).
 */
public class AdapterException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public AdapterException(Throwable cause)
  {
    super(cause);
  }
}
