/*
 * Adapter that builds an Ivy Binary from a primitive byte[] by passing the array to the Binary
 * constructor; the single instance is SINGLETON and the constructor is private.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class ByteArray_to_IvyBinary_AdapterRule extends AbstractIvyAdapterRule<byte[], Binary> {

  public static final ByteArray_to_IvyBinary_AdapterRule SINGLETON = new ByteArray_to_IvyBinary_AdapterRule();
  
  private ByteArray_to_IvyBinary_AdapterRule() {
    super(byte[].class, Binary.class);
  }
  
  @Override
  public Binary mapInternal(byte [] externalObject) {
    return new Binary(externalObject);
  }
}
