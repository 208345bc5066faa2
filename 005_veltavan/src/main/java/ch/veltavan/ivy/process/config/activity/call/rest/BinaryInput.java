/*
 * Classifies REST payload types as binary and picks the binary Java type to use; the QualifiedType
 * check accepts File, InputStream or byte[], while the RestPayload check accepts only byte[].
 */
package ch.veltavan.ivy.process.config.activity.call.rest;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestPayload;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BinaryInput
{
  public static final QualifiedType BYTE_ARRAY = new QualifiedType(byte[].class.getName());
  public static final List<QualifiedType> SUPPORTED_IN = Stream.of(File.class, InputStream.class, byte[].class)
          .map(Class::getName)
          .map(QualifiedType::new)
          .collect(Collectors.toList());

  public static boolean isBinary(RestPayload payload)
  {
    // A missing payload counts as not binary rather than failing.
    if (payload == null)
    {
      return false;
    }
    return payload.type().equals(BYTE_ARRAY);
  }

  public static boolean isBinary(QualifiedType select)
  {
    return SUPPORTED_IN.contains(select);
  }

  /**
   * If the payload is binary, return a new payload type,
   * else the given old type
   */
  public static QualifiedType evalNewType(RestPayload payload, QualifiedType selection, QualifiedType preferredDefault)
  {
    // Unlike isBinary(RestPayload), payload must be non-null here; e.g. a payload of type
    // InputStream with selection String yields preferredDefault, and with selection File yields
    // File.
    if (isBinary(payload.type()))
    {
      if (isBinary(selection))
      {
        return selection;
      }
      else
      {
        return preferredDefault;
      }
    }
    else
    {
      return payload.type();
    }
  }

}
