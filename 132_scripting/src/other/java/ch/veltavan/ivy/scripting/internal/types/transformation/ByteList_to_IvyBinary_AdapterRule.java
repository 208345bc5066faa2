/*
 * Converts an Ivy List of Byte into an Ivy Binary by copying the list into a primitive byte array
 * and wrapping that array.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Transformation from <code>List(Byte)</code> to <code>Binary</code>.
 * Builds a <code>byte[]</code> and wraps it in an Ivy <code>Binary</code> object.
 */
public class ByteList_to_IvyBinary_AdapterRule extends AbstractIvyAdapterRule<List<Byte>, Binary> {

	public final static ByteList_to_IvyBinary_AdapterRule SINGLETON = new ByteList_to_IvyBinary_AdapterRule();
	
	private ByteList_to_IvyBinary_AdapterRule() {
		// Source and target are given as MetaTypes because a class literal cannot carry the Byte
		// element type of the list.
		super(MetaType.listOf(Byte.class), MetaType.valueOf(Binary.class));
	}
	
	@Override
	public Binary mapInternal(List<Byte> list) {
		// asArray is asked for byte[].class, so the list's elements come back in a primitive array
		// that Binary can wrap.
		final byte[] array = (byte[]) list.asArray(byte[].class);
		return new Binary(array);
	}
}
