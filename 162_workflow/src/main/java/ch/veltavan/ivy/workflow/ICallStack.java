/*
 * Exposes a call stack as return address paths plus stored data objects.
 */
package ch.veltavan.ivy.workflow;

import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;

public interface ICallStack
{
  String[] getReturnAddressPath();

  IIvyDataObject[] getValues();
}
