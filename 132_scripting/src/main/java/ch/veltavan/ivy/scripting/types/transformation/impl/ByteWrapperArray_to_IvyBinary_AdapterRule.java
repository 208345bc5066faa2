/*
 * Adapter from a Byte[] wrapper array to an Ivy Binary, shared as SINGLETON; it copies the values
 * into a primitive array of equal length.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class ByteWrapperArray_to_IvyBinary_AdapterRule extends AbstractIvyAdapterRule<Byte[], Binary> {

  public static final ByteWrapperArray_to_IvyBinary_AdapterRule SINGLETON = new ByteWrapperArray_to_IvyBinary_AdapterRule();
  
  private ByteWrapperArray_to_IvyBinary_AdapterRule() {
    super(Byte[].class, Binary.class);
  }
  
  @Override
  public Binary mapInternal(Byte [] externalObject) {

    byte byteArray[] = new byte[externalObject.length];	  
    for(int i=0;i<externalObject.length;i++) {
	  // Auto-unboxing here throws NullPointerException on a null element; an empty array gives an
	  // empty byte[].
	  byteArray[i]= externalObject[i];
    }    
    return new Binary(byteArray);
  }
}
