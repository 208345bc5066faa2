/*
 * Adapter rule that turns a Byte wrapper array into a Binary. It copies each element into a new
 * primitive byte[] of the same length, then passes that array to the Binary constructor.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Byte[] -> Binary
 */
public class ByteWrapperArray_to_IvyBinary_AdapterRule extends AbstractIvyAdapterRule<Byte[], Binary>
{

  public ByteWrapperArray_to_IvyBinary_AdapterRule()
  {
    super(Byte[].class, IvySysClasses.instance().binaryClass);
  }

  @Override
  public Binary mapInternal(Byte[] externalObject)
  {
    byte[] byteArray = new byte[externalObject.length];
    for (int i = 0; i < externalObject.length; i++)
    {
      // Auto-unboxing; a null element throws NullPointerException.
      byteArray[i] = externalObject[i];
    }
    return new Binary(byteArray);
  }

}
