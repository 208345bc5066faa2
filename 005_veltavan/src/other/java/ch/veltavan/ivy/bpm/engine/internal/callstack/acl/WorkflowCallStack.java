package ch.veltavan.ivy.bpm.engine.internal.callstack.acl;

import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.workflow.ICallStack;

/**
 * Implementation of {@link ICallStack} that may be used within the Workflow engine to transfer call stacks of
 * the BPM engine to the Workflow engine.
 */
public class WorkflowCallStack implements ICallStack
{
  private final String[] returnAddressPaths;
  private final IIvyDataObject[] values;
  private int pos = 0;

  /**
   * Capacity is fixed. Pushing more than size entries throws ArrayIndexOutOfBoundsException, and
   * unfilled slots stay null.
   */
  public WorkflowCallStack(int size)
  {
    this.returnAddressPaths = new String[size];
    this.values = new IIvyDataObject[size];
  }

  @Override
  public String[] getReturnAddressPath()
  {
    // The internal arrays are returned without copying, so callers share and can change them.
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
