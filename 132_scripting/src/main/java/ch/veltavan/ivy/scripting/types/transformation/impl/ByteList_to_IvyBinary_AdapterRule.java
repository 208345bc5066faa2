/*
 * Adapter from a script list of Byte to an Ivy Binary, shared as SINGLETON; its source type is the
 * generic list-of-Byte MetaType rather than a raw class.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class ByteList_to_IvyBinary_AdapterRule extends AbstractIvyAdapterRule<List<Byte>, Binary> {

  public static final ByteList_to_IvyBinary_AdapterRule SINGLETON = new ByteList_to_IvyBinary_AdapterRule();
  
  private ByteList_to_IvyBinary_AdapterRule() {
    super(MetaType.listOf(Byte.class), MetaType.valueOf(Binary.class));
  }

  @Override
  public Binary mapInternal(List<Byte> list) {
    // asArray with byte[].class yields primitive bytes for the Binary constructor.
    byte[] array = list.asArray(byte[].class);
    return new Binary(array);
  }
}
