package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Transformation from <code>byte[]</code> to <code>Binary</code>.
 * Wraps the array in an Ivy <code>Binary</code> object.
 */
public class ByteArray_to_IvyBinary_AdapterRule extends AbstractIvyAdapterRule<byte[], Binary> {

	/**
	 * The constructor is private, so SINGLETON is the only instance.
	 */
	public final static ByteArray_to_IvyBinary_AdapterRule SINGLETON = new ByteArray_to_IvyBinary_AdapterRule();
	
	private ByteArray_to_IvyBinary_AdapterRule() {
		// Source and target are given as plain classes. The list rules need MetaType.listOf to
		// carry the element type.
		super(byte[].class, Binary.class);
	}

	/**
	 * Wraps the array in an Ivy <code>Binary</code> object.
	 */
	@Override
	public Binary mapInternal(byte[] externalObject) {
		return new Binary(externalObject);
	}
}
