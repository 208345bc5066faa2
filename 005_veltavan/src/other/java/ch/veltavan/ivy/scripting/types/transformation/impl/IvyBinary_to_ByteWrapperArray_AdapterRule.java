/*
 * Adapter rule that turns a scripting Binary into a Byte wrapper array. It reads the bytes with
 * toByteArray and boxes each one into a new Byte[] of the same length.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Binary -> Byte[]
 */
public class IvyBinary_to_ByteWrapperArray_AdapterRule extends AbstractIvyAdapterRule<Binary, Byte[]>
{

  public IvyBinary_to_ByteWrapperArray_AdapterRule()
  {
    super(IvySysClasses.instance().binaryClass, Byte[].class);
  }

  @Override
  public Byte[] mapInternal(Binary ivyScriptObject)
  {
    byte[] byteArray = ivyScriptObject.toByteArray();
    Byte[] resultArray = new Byte[byteArray.length];
    for (int i = 0; i < byteArray.length; i++)
    {
      // Autoboxing of each byte; values keep their sign, for example -1 stays -1.
      resultArray[i] = byteArray[i];
    }
    return resultArray;
  }

}
