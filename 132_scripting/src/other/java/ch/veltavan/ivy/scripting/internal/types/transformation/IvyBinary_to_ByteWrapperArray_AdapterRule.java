/*
 * Converts an Ivy Binary into an array of boxed Byte objects of the same length, copying element
 * by element.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Transformation from <code>ch.veltavan.ivy.scripting.objects.Binary</code> to <code>Byte[]</code>.
 */
public class IvyBinary_to_ByteWrapperArray_AdapterRule extends AbstractIvyAdapterRule<Binary, Byte[]> {

	public final static IvyBinary_to_ByteWrapperArray_AdapterRule SINGLETON = new IvyBinary_to_ByteWrapperArray_AdapterRule();
	
	private IvyBinary_to_ByteWrapperArray_AdapterRule() {
		super(Binary.class, Byte[].class);
	}
	
	@Override
	public Byte[] mapInternal(Binary ivyScriptObject) {
		final byte[] byteArray = ivyScriptObject.toByteArray();
    Byte[] wrapperObjectArray = new Byte[byteArray.length];
    // Each byte is autoboxed into a Byte, e.g. three bytes give a Byte[3] with the same values in
    // order; an empty Binary gives an empty array.
    for (int i = 0; i < byteArray.length; i++) {
      wrapperObjectArray [i] = byteArray[i];
    }
		return wrapperObjectArray;
	}
}
