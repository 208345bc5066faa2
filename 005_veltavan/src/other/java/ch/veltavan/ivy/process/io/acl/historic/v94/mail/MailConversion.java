package ch.veltavan.ivy.process.io.acl.historic.v94.mail;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ContainerNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * EMail content with a message is interpreted as <code>HTML</code> now.
 * Attachments must not carry jsp macros like <code><%= data.user.address %></code> anymore, but they must be an
 * <code>Expression</code> now.
 * To reduce the conversion effort, applicable macros get changed to the form <code>data.user.address</code>.
 * Other values become a CMS lookup when they look like a CMS path,
 * or are wrapped between quotes to create a text.
 */
public class MailConversion implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("9.4.10");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
      .type("EMail")
      .findElements()
      .forEach(this::convertMail);
  }

  private void convertMail(JsonNode mail) {
    Optional<ObjectNode> config = Optional.ofNullable(mail.get("config"))
      .filter(JsonNode::isObject)
      .map(ObjectNode.class::cast);
    if (config.isEmpty()) {
      return;
    }
    ObjectNode conf = config.get();
    
    String message = new JMultiText().toValue(conf.get("message")).orElse(null);
    // The content type is set only for a non-blank message. Otherwise any existing content type
    // stays.
    if (StringUtils.isNotBlank(message)) {
      conf.set("contentType", conf.textNode("text/html"));
    }
    
    Optional.ofNullable(conf.get("attachments"))
      .filter(JsonNode::isArray)
      .map(ArrayNode.class::cast)
      .ifPresent(this::macroToScript);
  }

  private void macroToScript(ArrayNode attachments) {
    // Only text entries are rewritten, each at its own index. Other entries stay as they are.
    for (int i = 0; i < attachments.size(); i++) {
      Optional<TextNode> script = Optional.ofNullable(attachments.get(i))
        .filter(JsonNode::isTextual)
        .map(JsonNode::asText)
        .map(MailConversion::macroToScript)
        .map(((ContainerNode<?>) attachments)::textNode);
      if (script.isPresent()) {
        attachments.set(i, script.get());
      }
    }
  }
  private static String macroToScript(String macro) {
    // A value with a macro opener or a double quote already counts as script. A leading "<%=" and
    // a trailing "%>" are stripped and the rest trimmed, so "<%= data.user.address %>" becomes
    // "data.user.address".
    if (macro.contains("<%=") || macro.contains("\"")) {
      String script = StringUtils.removeStart(macro, "<%=");
      script = StringUtils.removeEnd(script, "%>");
      return script.trim();
    }
    // Example: "/Mails/Logo" becomes ivy.cm.findObject("/Mails/Logo"), while "report.pdf" becomes
    // the quoted text "report.pdf".
    if (isCmsPath(macro)) {
      return "ivy.cm.findObject(\"" + macro + "\")";
    }
    return "\"" + macro + "\"";
  }


  private static boolean isCmsPath(String macro) {
    try {
      // A value counts as a CMS path if it starts with "/" and its last segment has no dot, so
      // "/files/report.pdf" stays text. A value that cannot be parsed as a path never counts as
      // one.
      return macro.startsWith("/") && !Path.of(macro).getFileName().toString().contains(".");
    } catch (InvalidPathException ex) {
      return false;
    }
  }

}
