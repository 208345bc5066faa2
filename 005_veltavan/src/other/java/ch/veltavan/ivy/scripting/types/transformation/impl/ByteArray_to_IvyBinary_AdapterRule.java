/*
 * Adapter rule that builds a scripting Binary from a primitive byte array by passing the array to
 * the Binary constructor. The target is binaryClass from IvySysClasses.instance().
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * byte[] -> Binary
 */
public class ByteArray_to_IvyBinary_AdapterRule extends AbstractIvyAdapterRule<byte[], Binary>
{

  public ByteArray_to_IvyBinary_AdapterRule()
  {
    super(byte[].class, IvySysClasses.instance().binaryClass);
  }

  @Override
  public Binary mapInternal(byte[] externalObject)
  {
    return new Binary(externalObject);
  }

}
