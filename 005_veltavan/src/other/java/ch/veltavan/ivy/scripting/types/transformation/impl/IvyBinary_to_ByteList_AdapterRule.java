/*
 * Adapter rule that turns a scripting Binary into a scripting List of Byte. It takes the Binary's
 * byte array and wraps it with List.forArray.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Binary -> List&lt;Byte&gt;
 */
public class IvyBinary_to_ByteList_AdapterRule extends AbstractIvyAdapterRule<Binary, List<Byte>>
{

  public IvyBinary_to_ByteList_AdapterRule()
  {
    // The target is declared as a list meta type with Byte members, so the source Binary class is
    // also given as a meta type.
    super((MetaType<Binary>)MetaType.valueOf(IvySysClasses.instance().binaryClass), MetaType.listOf(Byte.class));
  }

  @Override
  public List<Byte> mapInternal(Binary binary)
  {
    // forArray receives a primitive byte[]. Its result is cast to List<Byte> to fit the rule's
    // target type.
    return (ch.veltavan.ivy.scripting.objects.List<Byte>)ch.veltavan.ivy.scripting.objects.List.forArray(binary.toByteArray());
  }

}
