/*
 * Converts a MailContentType to and from a JSON text holding its type string.
 */
package ch.veltavan.ivy.process.io.acl.config.value.mail;

import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.element.activity.value.email.MailContentType;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.Optional;

public class JMailContentType implements JsonValueObjectAdapter<MailContentType> {

  @Override
  public Optional<MailContentType> toValue(JsonNode json) {
    // Any text that JSingleLineText accepts is wrapped into a new content type without further
    // checks.
    return new JSingleLineText().toValue(json).map(MailContentType::new);
  }

  @Override
  public Optional<JsonNode> toJson(MailContentType type) {
    if (type == null) {
      return Optional.empty();
    }
    // The default type is never written. On read, toValue returns empty for a missing value, so
    // the caller must supply DEFAULT itself.
    if (MailContentType.DEFAULT.equals(type)) {
      return Optional.empty();
    }
    TextNode json = JsonNodeFactory.instance.textNode(type.type());
    return Optional.of(json);
  }

}
