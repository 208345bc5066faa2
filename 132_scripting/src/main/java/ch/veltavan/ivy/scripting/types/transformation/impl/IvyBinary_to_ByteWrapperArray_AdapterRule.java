/*
 * Adapter from an Ivy Binary to a Byte[] wrapper array, shared as SINGLETON; the bytes from
 * toByteArray are boxed one by one into a new array of the same length.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class IvyBinary_to_ByteWrapperArray_AdapterRule extends AbstractIvyAdapterRule<Binary, Byte[]> {

  public static final IvyBinary_to_ByteWrapperArray_AdapterRule SINGLETON = new IvyBinary_to_ByteWrapperArray_AdapterRule();
  
  private IvyBinary_to_ByteWrapperArray_AdapterRule() {
     super(Binary.class, Byte[].class);
   }
   
   @Override
   public Byte[] mapInternal(Binary ivyScriptObject) {
	 
     byte[] byteArray= ivyScriptObject.toByteArray();
     Byte [] resultArray = new Byte[byteArray.length];
     
     for(int i=0;i<byteArray.length;i++) {
    	 // Each byte is autoboxed; a Binary with no bytes gives an empty Byte[].
    	 resultArray[i] = byteArray[i];
     }
     
     return resultArray;
   }
}
