package ch.veltavan.ivy.components.exception;

/**
 * Retrieved information is not available.
 * i.e. attempt to retrieve a content description source when there is none available
 * 
 */
public class NotAvailableException extends SpecsRuntimeException
{
  /**
   * Keep fixed so serialized instances stay compatible across builds.
   */
  private static final long serialVersionUID = -4664647338693566179L;

  /**
   * Unchecked; NeighborCollector throws it when a grandparent object has no class.
   */
  public NotAvailableException(String msg)
  {
    super(msg);
  }
}
