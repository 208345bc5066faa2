/*
 * Adapter from an Ivy Binary to a script list of Byte, shared as SINGLETON, declared with the
 * list-of-Byte MetaType as its target.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class IvyBinary_to_ByteList_AdapterRule extends AbstractIvyAdapterRule<Binary, List<Byte>> {

  public static final IvyBinary_to_ByteList_AdapterRule SINGLETON = new IvyBinary_to_ByteList_AdapterRule();
  
  private IvyBinary_to_ByteList_AdapterRule() {
     super(MetaType.valueOf(Binary.class), MetaType.listOf(Byte.class));
   }

   @Override
   public List<Byte> mapInternal(Binary binary) {
     // The primitive array is wrapped by List.forArray, and the unchecked cast gives it the
     // declared element type.
     return (List<Byte>) List.forArray(binary.toByteArray());
   }
}
