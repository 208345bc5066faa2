/*
 * Static rules that decide whether a REST payload is binary and which Java type should feed it.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestPayload;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

public class BinaryInput
{
  public static final QualifiedType BYTE_ARRAY = new QualifiedType(byte[].class.getName());
  /**
   * Types accepted as input for a binary payload, compared by class name: File, InputStream and
   * byte[].
   */
  public static final List<QualifiedType> SUPPORTED_IN = List.of(
          File.class, InputStream.class, byte[].class).stream().map(Class::getName).map(QualifiedType::new)
          .collect(Collectors.toList());

  public static boolean isBinary(RestPayload payload)
  {
    if (payload == null)
    {
      return false;
    }
    // Only an exact byte[] payload type counts here, whereas isBinary(QualifiedType) also accepts
    // File and InputStream.
    return payload.type().equals(BinaryInput.BYTE_ARRAY);
  }

  public static boolean isBinary(QualifiedType select)
  {
    return SUPPORTED_IN.contains(select);
  }

  /**
   * The payload must be non-null. Example: a byte[] payload with selection InputStream returns
   * InputStream, and with selection String returns preferredDefault. A non-binary payload type is
   * returned unchanged, whatever the selection.
   */
  public static QualifiedType evalNewType(RestPayload payload, QualifiedType selection, QualifiedType preferredDefault)
  {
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
