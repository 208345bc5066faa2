/*
 * Adapter from an Ivy Binary to a primitive byte[], shared as SINGLETON, returning whatever
 * Binary.toByteArray gives with no conversion of its own.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class IvyBinary_to_ByteArray_AdapterRule extends AbstractIvyAdapterRule<Binary, byte[]> {

  public static final IvyBinary_to_ByteArray_AdapterRule SINGLETON = new IvyBinary_to_ByteArray_AdapterRule();
  
  private IvyBinary_to_ByteArray_AdapterRule() {
     super(Binary.class, byte[].class);
   }
   
   @Override
   public byte[] mapInternal(Binary ivyScriptObject) {
     return ivyScriptObject.toByteArray();
   }
}
