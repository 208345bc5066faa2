/*
 * Converts HTTP form data to and from the text format of java.util.Properties, where the form data
 * is a map of parameter names to String or String[] values. Each array value becomes indexed keys
 * such as name[0] and name[1]. A bracket already present in a name is doubled, so it cannot be
 * mistaken for an index. string2FormData reverses both steps, and the private helpers encode
 * names, decode them and recognise index suffixes.
 */
package ch.veltavan.ivy.page.archive.internal;

import java.io.StringReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

class FormDataConverterUtil
{

  private FormDataConverterUtil()
  {
  }

  /**
   * Throws an IOException as soon as any value is neither a String nor a String[]. An empty array
   * writes no key at all, so it does not survive a round trip.
   */
  static String formData2String(Map<String, Object> formData) throws IOException
  {
    Properties properties = new Properties();
    for (Map.Entry<String, Object> entry : formData.entrySet())
    {
      Object value = entry.getValue();
      String key = convertFormDataName2PropertyKey(entry.getKey());
      if (value instanceof String)
      {
        properties.setProperty(key, (String) value);
      }
      else if (value instanceof String[])
      {
        String string[] = (String[]) value;
        for (int pos = 0; pos < string.length; pos++)
        {
          properties.setProperty(key + "[" + pos + "]", string[pos]);
        }
      }
      else
      {
        throw new IOException("Illegal type in parameter hashtable");
      }
    }
    StringWriter sout = new StringWriter();
    properties.store(sout, "Http parameters");
    return sout.toString();
  }

  /**
   * Doubles every bracket, so a[b] becomes a[[b]]. The first scan returns names without brackets
   * unchanged.
   */
  private static String convertFormDataName2PropertyKey(String key)
  {
    boolean convert = false;
    for (int pos = 0; pos < key.length(); pos++)
    {
      if (key.charAt(pos) == '[' || key.charAt(pos) == ']')
      {
        convert = true;
        break;
      }
    }
    if (!convert)
    {
      return key;
    }

    StringBuffer buffer = new StringBuffer(key.length() + 10);
    for (int pos = 0; pos < key.length(); pos++)
    {
      if (key.charAt(pos) == '[')
      {
        buffer.append('[');
      }
      if (key.charAt(pos) == ']')
      {
        buffer.append(']');
      }
      buffer.append(key.charAt(pos));
    }
    return buffer.toString();
  }

  /**
   * Reverses the doubling and cuts off an index suffix: a pair [[ or ]] yields one bracket, and a
   * lone [ ends the name. Trace of a[[b]][2]: a, then [[ gives [, then b, then ]] gives ], and the
   * lone [ stops the scan, giving a[b].
   */
  private static String convertPropertyKey2FormDataName(String key)
  {
    boolean convert = false;
    for (int pos = 0; pos < key.length(); pos++)
    {
      if (key.charAt(pos) == '[' || key.charAt(pos) == ']')
      {
        convert = true;
        break;
      }
    }
    if (!convert)
    {
      return key;
    }

    StringBuffer buffer = new StringBuffer(key.length() + 10);
    for (int pos = 0; pos < key.length(); pos++)
    {
      if (pos + 1 < key.length())
      {
        if (key.charAt(pos) == '[' && key.charAt(pos + 1) == '[')
        {
          buffer.append('[');
          pos++;
          continue;
        }
        else if (key.charAt(pos) == ']' && key.charAt(pos + 1) == ']')
        {
          buffer.append(']');
          pos++;
          continue;
        }
      }

      if (key.charAt(pos) == '[')
      {
        break;
      }
      buffer.append(key.charAt(pos));
    }
    return buffer.toString();
  }

  /**
   * True only when the key ends in ] and the text between the last [ and that ] is one or more
   * digits. So x[12] is an index and x[] is not. An encoded name such as a[[5]] is not an index
   * either, because its last [ is followed by 5].
   */
  private static boolean isArrayPropertyKey(String key)
  {
    int pos1 = key.lastIndexOf('[');
    int pos2 = key.lastIndexOf(']');

    if (pos1 >= 0 && pos2 >= 0 && pos1 + 1 < pos2 && pos2 == key.length() - 1)
    {
      pos1++;
      while (pos1 < pos2)
      {
        if (!Character.isDigit(key.charAt(pos1)))
        {
          return false;
        }
        pos1++;
      }
      return true;
    }
    return false;
  }

  static Map<String, Object> string2FormData(String string) throws IOException
  {
    Map<String, Object> formData = new HashMap<String, Object>();
    Properties properties = new Properties();
    // The text was stored through a Writer, so it is read back through a Reader without re-encoding.
    properties.load(new StringReader(string));
    Enumeration<Object> enumeration = properties.keys();
    while (enumeration.hasMoreElements())
    {
      String key = (String) enumeration.nextElement();
      if (isArrayPropertyKey(key))
      {
        String formDataName = convertPropertyKey2FormDataName(key);
        // Properties keys come back in no fixed order. The whole array is therefore built the
        // first time any of its indexed keys is seen, and later keys of the same name are skipped.
        if (formData.get(formDataName) == null)
        {
          Vector<String> values = new Vector<String>();
          int pos = 0;
          key = convertFormDataName2PropertyKey(formDataName);
          // Reads indexes upward from 0 and stops at the first missing one, so a gap drops every
          // later value.
          while (properties.getProperty(key + "[" + pos + "]") != null)
          {
            values.add(properties.getProperty(key + "[" + pos + "]"));
            pos++;
          }
          formData.put(formDataName, values.toArray(new String[0]));
        }
      }
      else
      {
        formData.put(convertPropertyKey2FormDataName(key), properties.getProperty(key));
      }
    }
    return formData;
  }
}
