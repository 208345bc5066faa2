/*
 * Renames legacy email-prefixed header keys (for example emailSubject to subject) in the headers
 * object of each EMail element's config that the search returns. convert keeps only headers values
 * that are JSON objects, and headers rewrites each one in place from the fixed RENAME table.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.mail;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class HeaderNamesConverter implements JsonConverter
{
  private static final Map<String, String> RENAME = Map.of(
          "emailSubject", "subject",
          "emailFrom", "from",
          "emailTo", "to",
          "emailReplyTo", "replyTo",
          "emailCC", "cc",
          "emailBCC", "bcc");

  @Override
  public JsonVersion version()
  {
    return new JsonVersion("11.1.8");
  }

  @Override
  public void convert(JsonNode process)
  {
    new JsonProcessSearch(process).type("EMail").findElements().stream()
            .map(element -> element.get("config"))
            .filter(Objects::nonNull)
            .map(config -> config.get("headers"))
            .filter(ObjectNode.class::isInstance).map(ObjectNode.class::cast)
            .forEach(HeaderNamesConverter::headers);
  }

  private static void headers(ObjectNode headers)
  {
    RENAME.entrySet().stream()
            .forEachOrdered(entry -> {              
              // Removing and then setting moves the field to the end of the object, so
              // {"emailSubject":"Hi","x":1} becomes {"x":1,"subject":"Hi"}; absent keys are
              // skipped. Map.of iteration order is unspecified, which does no harm because no new
              // name is also an old name.
              var value = headers.remove(entry.getKey());
              if (value != null)
              {                
                headers.set(entry.getValue(), value);
              }
            });    
  }
}
