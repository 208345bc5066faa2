package ch.veltavan.ivy.jaxrs.client.openapi.codegen;

import io.swagger.v3.oas.models.OpenAPI;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.lang.model.SourceVersion;

import org.apache.commons.lang3.StringUtils;

/**
 * Proposes the Java package of the classes generated for an OpenAPI specification.
 */
public class OpenApiNamespace
{
  private static final String FALLBACK = "client";

  private OpenApiNamespace()
  {
  }

  /**
   * The host of the URI the specification was loaded from, in reverse order (e.g.
   * <code>petstore.example.com</code> gives <code>com.example.petstore</code>). Without a host (a
   * specification from a file), the words of the specification's title are used.
   * @param openApi the parsed specification
   * @param schemaUri where it was loaded from; may be null
   * @return a valid Java package name
   */
  public static String evaluate(OpenAPI openApi, URI schemaUri)
  {
    List<String> segments = new ArrayList<>();
    String host = schemaUri == null ? null : schemaUri.getHost();
    if (StringUtils.isNotBlank(host))
    {
      String[] parts = host.split("\\.");
      for (int i = parts.length - 1; i >= 0; i--)
      {
        if (!"www".equalsIgnoreCase(parts[i]))
        {
          addSegment(segments, parts[i]);
        }
      }
    }
    if (segments.isEmpty() && openApi != null && openApi.getInfo() != null && openApi.getInfo().getTitle() != null)
    {
      for (String word : openApi.getInfo().getTitle().split("[^A-Za-z0-9]+"))
      {
        addSegment(segments, word);
      }
    }
    if (segments.isEmpty())
    {
      return FALLBACK;
    }
    return String.join(".", segments);
  }

  private static void addSegment(List<String> segments, String text)
  {
    String segment = text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "");
    if (segment.isEmpty())
    {
      return;
    }
    if (Character.isDigit(segment.charAt(0)) || SourceVersion.isKeyword(segment))
    {
      segment = "_" + segment;
    }
    segments.add(segment);
  }
}
