/*
 * Declares a readable and settable return address; setting may throw IllegalStateException.
 */
package ch.veltavan.ivy.resume.restricted;

public interface IReturnData {
  String getReturnAddress();

  void setReturnAddress(String returnAddress) throws IllegalStateException;
}
