/*
 * Folds a config's plain message and its separate contentType into one message object with body
 * and contentType fields, for each EMail element the search returns.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.mail;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MessageConverter implements JsonConverter
{

  @Override
  public JsonVersion version()
  {
    return new JsonVersion("11.1.9");
  }

  @Override
  public void convert(JsonNode process)
  {
    new JsonProcessSearch(process)
            .type("EMail")
            .findElements()
            .stream()
            .map(element -> element.get("config"))
            .filter(ObjectNode.class::isInstance).map(ObjectNode.class::cast)
            .forEach(MessageConverter::config);
  }

  private static void config(ObjectNode config)
  {
    JsonNode jMsg = config.get("message");
    if (jMsg instanceof ObjectNode)
    {
      // An object-valued message means the config already has the new shape; contentType is then
      // left untouched.
      return; // has been converted already - done!
    }
    var jCont = config.remove("contentType");
    if (jMsg == null && jCont == null)
    {
      return;
    }
    // putObject replaces the old message value, which jMsg still holds. For example, message "Hi"
    // with contentType "text/html" becomes message {body:"Hi", contentType:"text/html"}.
    var newMsg = config.putObject("message");
    if (jMsg != null)
    {
      newMsg.set("body", jMsg);
    }
    if (jCont != null)
    {
      newMsg.set("contentType", jCont);
    }
  }

}
