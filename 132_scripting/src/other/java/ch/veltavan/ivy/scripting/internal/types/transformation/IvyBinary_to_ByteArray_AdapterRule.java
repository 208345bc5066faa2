/*
 * Turns an Ivy Binary into a plain Java byte array by delegating to Binary.toByteArray; the
 * private constructor leaves SINGLETON as the one instance.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Transformation from <code>ch.veltavan.ivy.scripting.objects.Binary</code> to <code>byte[]</code>.
 */
public class IvyBinary_to_ByteArray_AdapterRule extends AbstractIvyAdapterRule<Binary, byte[]> {

	public final static IvyBinary_to_ByteArray_AdapterRule SINGLETON = new IvyBinary_to_ByteArray_AdapterRule();
	
	/**
	 * Plain class literals suffice here, since neither side is a generic type.
	 */
	private IvyBinary_to_ByteArray_AdapterRule() {
		super(Binary.class, byte[].class);
	}
	
	@Override
	public byte[] mapInternal(Binary ivyScriptObject) {
		return ivyScriptObject.toByteArray();
	}
}
