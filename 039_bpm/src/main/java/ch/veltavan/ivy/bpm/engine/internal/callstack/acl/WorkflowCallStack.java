/*
 * A fixed-size pair of parallel arrays that CallStackConverter fills through push; index i holds
 * the return address path and the process data of the same frame.
 */
package ch.veltavan.ivy.bpm.engine.internal.callstack.acl;

import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.workflow.ICallStack;

class WorkflowCallStack implements ICallStack
{
  private final String[] returnAddressPaths;

  private final IIvyDataObject[] values;

  /**
   * Next free slot. Pushing beyond the constructed size throws ArrayIndexOutOfBoundsException, and
   * unfilled slots stay null.
   */
  private int pos = 0;

  public WorkflowCallStack(int size)
  {
    this.returnAddressPaths = new String[size];
    this.values = new IIvyDataObject[size];
  }

  @Override
  public String[] getReturnAddressPath()
  {
    // The internal arrays themselves are returned, so a caller's changes to them show up in this
    // stack.
    return returnAddressPaths;
  }

  @Override
  public IIvyDataObject[] getValues()
  {
    return values;
  }

  public void push(String returnAddressPath, IIvyDataObject value)
  {
    returnAddressPaths[pos] = returnAddressPath;
    values[pos] = value;
    pos++;
  }
}
