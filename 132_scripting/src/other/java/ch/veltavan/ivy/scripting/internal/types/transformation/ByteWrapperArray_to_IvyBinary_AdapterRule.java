package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Transformation from <code>Byte[]</code> to <code>Binary</code>.
 * Builds a <code>byte[]</code> and wraps it in an Ivy <code>Binary</code> object.
 */
public class ByteWrapperArray_to_IvyBinary_AdapterRule extends AbstractIvyAdapterRule<Byte[], Binary> {

	/**
	 * The constructor is private, so SINGLETON is the only instance.
	 */
	public final static ByteWrapperArray_to_IvyBinary_AdapterRule SINGLETON = new ByteWrapperArray_to_IvyBinary_AdapterRule();
	
	private ByteWrapperArray_to_IvyBinary_AdapterRule() {
		super(Byte[].class, Binary.class);
	}

	/**
	 * Builds a <code>byte[]</code> and wraps it in an Ivy <code>Binary</code> object.
	 */
	@Override
	public Binary mapInternal(Byte[] wrapperObjectArray) {
	  byte[] byteArray = new byte[wrapperObjectArray.length];
	  for (int i = 0; i < wrapperObjectArray.length; i++) {
	    // Each Byte is unboxed, so a null element throws NullPointerException. For example, {1, 2}
	    // becomes byte[]{1, 2}; an empty array becomes an empty Binary.
	    byteArray [i] = wrapperObjectArray[i];
	  }
		return new Binary(byteArray);
	}

}
