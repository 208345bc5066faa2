package ch.veltavan.ivy.dialog.execution.restricted;

/**
 * Return data holding a return address
 *
 */
public interface IReturnData
{
  /**
   * @return the returnAddress
   */
  String getReturnAddress();

  /**
   * @param returnAddress the returnAddress to set
   * @throws IllegalStateException Thrown when return address is already set.
   */
  void setReturnAddress(String returnAddress) throws IllegalStateException;
}
