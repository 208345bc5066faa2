/*
 * Adapter rule that turns a scripting Binary into a primitive byte array through
 * Binary.toByteArray. The source is binaryClass from IvySysClasses.instance(), and the target is
 * byte[].class.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Binary -> byte[]
 */
public class IvyBinary_to_ByteArray_AdapterRule extends AbstractIvyAdapterRule<Binary, byte[]>
{

  public IvyBinary_to_ByteArray_AdapterRule()
  {
    super(IvySysClasses.instance().binaryClass, byte[].class);
  }

  @Override
  public byte[] mapInternal(Binary ivyScriptObject)
  {
    return ivyScriptObject.toByteArray();
  }

}
