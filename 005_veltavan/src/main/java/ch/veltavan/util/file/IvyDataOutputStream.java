package ch.veltavan.util.file;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes primitive values like a {@link DataOutputStream}, read back by {@link IvyDataInputStream}.
 * Unlike {@link DataOutputStream#writeUTF(String)}, {@link #writeUTF(String)} takes strings of any
 * length: a string whose modified UTF-8 form has fewer than 65535 bytes is written as
 * {@link DataOutputStream} does (an unsigned short length, then the bytes); a longer one is written
 * as the short 0xFFFF, an int length, then the bytes.
 */
public class IvyDataOutputStream extends FilterOutputStream implements DataOutput
{
  /** the unsigned short length that announces an int length */
  static final int LONG_UTF_MARKER = 0xFFFF;

  private final DataOutputStream data;

  public IvyDataOutputStream(OutputStream out)
  {
    super(new DataOutputStream(out));
    this.data = (DataOutputStream) this.out;
  }

  @Override
  public void write(int b) throws IOException
  {
    data.write(b);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException
  {
    data.write(b, off, len);
  }

  @Override
  public void writeBoolean(boolean v) throws IOException
  {
    data.writeBoolean(v);
  }

  @Override
  public void writeByte(int v) throws IOException
  {
    data.writeByte(v);
  }

  @Override
  public void writeShort(int v) throws IOException
  {
    data.writeShort(v);
  }

  @Override
  public void writeChar(int v) throws IOException
  {
    data.writeChar(v);
  }

  @Override
  public void writeInt(int v) throws IOException
  {
    data.writeInt(v);
  }

  @Override
  public void writeLong(long v) throws IOException
  {
    data.writeLong(v);
  }

  @Override
  public void writeFloat(float v) throws IOException
  {
    data.writeFloat(v);
  }

  @Override
  public void writeDouble(double v) throws IOException
  {
    data.writeDouble(v);
  }

  @Override
  public void writeBytes(String s) throws IOException
  {
    data.writeBytes(s);
  }

  @Override
  public void writeChars(String s) throws IOException
  {
    data.writeChars(s);
  }

  @Override
  public void writeUTF(String s) throws IOException
  {
    long length = utfLength(s);
    if (length < LONG_UTF_MARKER)
    {
      data.writeUTF(s);
      return;
    }
    if (length > Integer.MAX_VALUE)
    {
      throw new IOException("String too long to write: " + length + " bytes");
    }
    data.writeShort(LONG_UTF_MARKER);
    data.writeInt((int) length);
    byte[] bytes = new byte[(int) length];
    int pos = 0;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c >= 0x0001 && c <= 0x007F)
      {
        bytes[pos++] = (byte) c;
      }
      else if (c <= 0x07FF)
      {
        bytes[pos++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
        bytes[pos++] = (byte) (0x80 | (c & 0x3F));
      }
      else
      {
        bytes[pos++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
        bytes[pos++] = (byte) (0x80 | ((c >> 6) & 0x3F));
        bytes[pos++] = (byte) (0x80 | (c & 0x3F));
      }
    }
    data.write(bytes, 0, pos);
  }

  /**
   * @return the number of bytes of the modified UTF-8 form of the string
   */
  private static long utfLength(String s)
  {
    long length = 0;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c >= 0x0001 && c <= 0x007F)
      {
        length++;
      }
      else if (c <= 0x07FF)
      {
        length += 2;
      }
      else
      {
        length += 3;
      }
    }
    return length;
  }
}
