/*
 * Exposes the bytes of an Ivy Binary as an Ivy List of Byte, the opposite direction of the
 * List(Byte) to Binary rule, by handing the result of toByteArray to List.forArray.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Transformation from <code>ch.veltavan.ivy.scripting.objects.Binary</code> to <code>List(Byte)</code>.
 */
public class IvyBinary_to_ByteList_AdapterRule extends AbstractIvyAdapterRule<Binary, List<Byte>> {

	public final static IvyBinary_to_ByteList_AdapterRule SINGLETON = new IvyBinary_to_ByteList_AdapterRule();

	private IvyBinary_to_ByteList_AdapterRule() {
		// MetaType.listOf records the Byte element type, which a class literal for List could not
		// express.
		super(MetaType.valueOf(Binary.class), MetaType.listOf(Byte.class));
	}

	@Override
	public List<Byte> mapInternal(Binary binary) {
		return List.forArray(binary.toByteArray());
	}

}
