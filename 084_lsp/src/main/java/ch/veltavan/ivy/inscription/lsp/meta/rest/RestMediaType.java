/*
 * Lists the String constants that JAX-RS MediaType declares, read by reflection and sorted. It
 * offers them in two forms: without wildcard entries for bodies, or with one blank entry appended
 * for accept values.
 */
package ch.veltavan.ivy.inscription.lsp.meta.rest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.ws.rs.core.MediaType;

public class RestMediaType
{

  public static List<String> getWellKnownBodyTypes()
  {
    return getWellKnownContentTypes().stream()
            .filter(type -> !type.contains("*"))
            .toList();
  }

  public static List<String> getWellKnownAcceptTypes()
  {
    var types = new ArrayList<>(getWellKnownContentTypes());
    // This is added after sorting, so the single-space entry always comes last.
    types.add(" ");

    return types;
  }

  @SuppressWarnings("unchecked")
  private static List<String> getWellKnownContentTypes()
  {
    return Arrays.stream(MediaType.class.getDeclaredFields())
        .filter(f -> String.class.equals(f.getType()))
        .filter(f -> !"CHARSET_PARAMETER".equals(f.getName()))
        .map(RestMediaType::getMediaTypeFromField)
        .filter(Objects::nonNull)
        .sorted()
        .toList();
  }

  private static String getMediaTypeFromField(Field field)
  {
    try
    {
      // The constants are static, so a null receiver is enough. Any failure yields null, and the
      // stream filters it out.
      return (String) field.get(null);
    }
    catch (IllegalArgumentException | IllegalAccessException | NullPointerException ex)
    {
    }

    return null;
  }

}
