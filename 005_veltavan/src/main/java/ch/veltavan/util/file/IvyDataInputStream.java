/*
 * Reads what IvyDataOutputStream writes: each primitive read is delegated to a DataInputStream
 * wrapped around the given stream, while readUTF reads the length header itself, including the
 * long form, and decode turns the bytes into characters by the one-, two- and three-byte patterns
 * of modified UTF-8.
 */
package ch.veltavan.util.file;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

/**
 * Reads primitive values like a {@link DataInputStream}, as written by {@link IvyDataOutputStream};
 * {@link #readUTF()} also reads strings longer than {@link DataInputStream#readUTF()} can.
 */
public class IvyDataInputStream extends FilterInputStream implements DataInput
{
  private final DataInputStream data;

  public IvyDataInputStream(InputStream in)
  {
    super(new DataInputStream(in));
    // this.in is the DataInputStream just passed to super, so the cast always holds and data and
    // the filtered stream are one object.
    this.data = (DataInputStream) this.in;
  }

  @Override
  public void readFully(byte[] b) throws IOException
  {
    data.readFully(b);
  }

  @Override
  public void readFully(byte[] b, int off, int len) throws IOException
  {
    data.readFully(b, off, len);
  }

  @Override
  public int skipBytes(int n) throws IOException
  {
    return data.skipBytes(n);
  }

  @Override
  public boolean readBoolean() throws IOException
  {
    return data.readBoolean();
  }

  @Override
  public byte readByte() throws IOException
  {
    return data.readByte();
  }

  @Override
  public int readUnsignedByte() throws IOException
  {
    return data.readUnsignedByte();
  }

  @Override
  public short readShort() throws IOException
  {
    return data.readShort();
  }

  @Override
  public int readUnsignedShort() throws IOException
  {
    return data.readUnsignedShort();
  }

  @Override
  public char readChar() throws IOException
  {
    return data.readChar();
  }

  @Override
  public int readInt() throws IOException
  {
    return data.readInt();
  }

  @Override
  public long readLong() throws IOException
  {
    return data.readLong();
  }

  @Override
  public float readFloat() throws IOException
  {
    return data.readFloat();
  }

  @Override
  public double readDouble() throws IOException
  {
    return data.readDouble();
  }

  /**
   * @deprecated does not convert bytes to characters properly, as {@link DataInputStream#readLine()}
   */
  @Deprecated
  @Override
  public String readLine() throws IOException
  {
    throw new UnsupportedOperationException("readLine is not supported, use a BufferedReader");
  }

  @Override
  public String readUTF() throws IOException
  {
    int length = data.readUnsignedShort();
    // 0xFFFF is never a short length, as the writer uses the short form only below 65535 bytes, so
    // it announces a following int length.
    if (length == IvyDataOutputStream.LONG_UTF_MARKER)
    {
      length = data.readInt();
      // A negative int would make the array allocation fail; it is reported as bad data instead.
      if (length < 0)
      {
        throw new UTFDataFormatException("Invalid string length " + length);
      }
    }
    byte[] bytes = new byte[length];
    data.readFully(bytes);
    return decode(bytes);
  }

  private static String decode(byte[] bytes) throws UTFDataFormatException
  {
    StringBuilder builder = new StringBuilder(bytes.length);
    int pos = 0;
    while (pos < bytes.length)
    {
      int b = bytes[pos] & 0xFF;
      if (b < 0x80)
      {
        builder.append((char) b);
        pos++;
      }
      else if ((b & 0xE0) == 0xC0)
      {
        // Two bytes give 11 bits, e.g. 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9; 0xC0 0x80 gives
        // char 0, as the writer encodes it.
        int b2 = continuation(bytes, pos + 1);
        builder.append((char) (((b & 0x1F) << 6) | b2));
        pos += 2;
      }
      else if ((b & 0xF0) == 0xE0)
      {
        int b2 = continuation(bytes, pos + 1);
        int b3 = continuation(bytes, pos + 2);
        // Three bytes give a full 16-bit char from 4 + 6 + 6 bits; four-byte forms are not
        // accepted.
        builder.append((char) (((b & 0x0F) << 12) | (b2 << 6) | b3));
        pos += 3;
      }
      else
      {
        throw new UTFDataFormatException("Malformed input around byte " + pos);
      }
    }
    return builder.toString();
  }

  private static int continuation(byte[] bytes, int pos) throws UTFDataFormatException
  {
    // Rejects a follow-up byte past the end or one not of the form 10xxxxxx, so a truncated array
    // never throws an index error.
    if (pos >= bytes.length || (bytes[pos] & 0xC0) != 0x80)
    {
      throw new UTFDataFormatException("Malformed input: partial character at end or at byte " + pos);
    }
    return bytes[pos] & 0x3F;
  }
}
