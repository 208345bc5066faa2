package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.adapters.BinaryJaxbAdapter;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;
import ch.veltavan.ivy.scripting.objects.util.Mutable;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Use this class to store binary objects like images in business objects.
 */
@Mutable(false)
@PublicAPI
@XmlJavaTypeAdapter(BinaryJaxbAdapter.class)
public final class Binary implements IIvyDataObject
{
  private static final long serialVersionUID = 1L;

  private final byte[] bytes;

  /**
   * Static reference to a Binary object denoting an uninitialized binary (the content is empty).
   */
  public final static Binary UNINITIALIZED_BINARY = new Binary(new byte[0]);

  /**
   * Creates a binary with the passed content.
   * @param _bytes the content; <code>null</code> is treated as empty content
   */
  public Binary(byte[] _bytes)
  {
    // Null becomes an empty array. A non-null array is kept as given, not copied, so the caller
    // must not change it afterwards.
    bytes = _bytes == null ? new byte[0] : _bytes;
  }

  /**
   * Returns the length of this binary object.<br>
   * Equivalent to <code>toByteArray().length</code>.
   * @return length of the binary data
   */
  @PublicAPI
  public int length()
  {
    return bytes.length;
  }

  /**
   * Gets a byte at specified position.<br>
   * @see java.lang.String#charAt(int)
   * @param index position to lookup
   * @return byte at index
   */
  @PublicAPI
  public byte getByte(int index)
  {
    // An index outside 0 to length()-1 throws ArrayIndexOutOfBoundsException.
    return bytes[index];
  }

  /**
   * Compares, if the two objects are equal.<br>
   * Binary objects are logically equal when they are of the same type and have the same binary content.
   * @param anObject another object that will be compared
   * @return <code>true</code>, if the objects are equal.
   * @see java.lang.String#equals(Object)
   */
  @PublicAPI
  @Override
  public boolean equals(Object anObject)
  {
    if (this == anObject)
      return true;
    if (anObject instanceof Binary)
    {
      Binary anotherBinary = (Binary) anObject;
      // Lengths are compared first so the loop below never reads past the shorter array.
      if (this.bytes.length != anotherBinary.bytes.length)
        return false;
      for (int pos = 0; pos < this.bytes.length; pos++)
      {
        if (this.bytes[pos] != anotherBinary.bytes[pos])
          return false;
      }

      return true;
    }
    return false;
  }

  /**
   * @see java.lang.String#hashCode()
   */
  @PublicAPI
  @Override
  public int hashCode()
  {
    int h = 0;
    if (this.bytes != null)
    {
      for(byte element : this.bytes)
      {
        // Same polynomial as String.hashCode but over signed bytes, e.g. {1, 2} gives 31*1+2 = 33,
        // and 0xFF adds -1. Empty content hashes to 0.
        h = 31 * h + element;
      }
    }
    return h;
  }

  /**
   * Returns an String representation of the {@link Binary}.<br>
   * Can be meaningless if binary doesn't contains ASCII bytes.
   * @see java.lang.Object#toString()
   */
  @PublicAPI
  @Override
  public String toString()
  {
    // Bytes are decoded with the platform default charset.
    return this.bytes != null ? new String(bytes) : "";
  }

  /**
   * Creates a new array, containing a copy of the wrapped binary data.
   * @return array with binary data
   */
  @PublicAPI
  public byte[] toByteArray()
  {
    // A copy is returned so callers cannot alter the content of this immutable object.
    return bytes.clone();
  }

  /**
   * Accepts the visitor and passes itself to it.
   * @see IIvyObjectVisitor#visitBinary(Binary)
   */
  @Override
  public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor) throws Exception
  {
    return visitor.visitBinary(this);
  }

  /**
   * Clones the Binary object, if it is not a reference to {@link #UNINITIALIZED_BINARY}.
   */
  @PublicAPI
  @Override
  public Binary clone()
  {
    // The shared constant is returned as is so identity checks against UNINITIALIZED_BINARY still
    // hold for its clones.
    if(this == UNINITIALIZED_BINARY)
    {
      return this;
    }
    byte[] newBytes = this.bytes.clone();
    return new Binary(newBytes);
  }

  /**
   * Returns a deep clone of the Binary object.<br>
   * Same as the {@link #clone()} method.
   */
  @Override
  public Binary deepClone()
  {
    return this.clone();
  }
}
