/*
 * Adapter rule that turns a scripting List of Byte into a Binary. The list is converted to a
 * primitive byte[] with asArray, and that array is passed to the Binary constructor.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * List&lt;Byte&gt; -> Binary
 */
public class ByteList_to_IvyBinary_AdapterRule extends AbstractIvyAdapterRule<List<Byte>, Binary>
{

  public ByteList_to_IvyBinary_AdapterRule()
  {
    // The source is a list meta type with Byte members, so both ends are given as meta types
    // rather than as plain classes.
    super(MetaType.listOf(Byte.class), (MetaType<Binary>)MetaType.valueOf(IvySysClasses.instance().binaryClass));
  }

  @Override
  public Binary mapInternal(List<Byte> list)
  {
    byte[] array = list.asArray(byte[].class);
    return new Binary(array);
  }

}
