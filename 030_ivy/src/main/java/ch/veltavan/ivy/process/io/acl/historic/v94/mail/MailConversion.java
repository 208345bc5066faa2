/*
 * Rewrites the stored JSON of every EMail element so it fits the 9.4.10 format. If an element's
 * message resolves to non-blank text, its content type is set to HTML. Each attachment given as
 * text becomes a script expression. Elements without an object config are left untouched.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.mail;

import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.acl.historic.JsonConverter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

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
    var config = Optional.ofNullable(mail.get("config"))
      .filter(JsonNode::isObject)
      .map(ObjectNode.class::cast);
    if (config.isEmpty()) {
      return;
    }
    var conf = config.get();
    // JMultiText resolves the stored message node to a single text; a missing or empty value
    // becomes null, which counts as blank below.
    String message = new JMultiText().toValue(conf.get("message")).orElse(null);
    if (StringUtils.isNotBlank(message)) {
      conf.set("contentType", conf.textNode("text/html"));
    }
    Optional.ofNullable(conf.get("attachments"))
      .filter(JsonNode::isArray)
      .map(ArrayNode.class::cast)
      .ifPresent(this::macroToScript);
  }

  private void macroToScript(ArrayNode attachments) {
    // Entries are replaced in place by index; entries that are not text, such as objects or
    // numbers, keep their value.
    for (int i = 0; i < attachments.size(); i++) {
      var script = Optional.ofNullable(attachments.get(i))
        .filter(JsonNode::isTextual)
        .map(JsonNode::asText)
        .map(MailConversion::macroToScript)
        .map(attachments::textNode);
      if (script.isPresent()) {
        attachments.set(i, script.get());
      }
    }
  }

  /**
   * Three cases, checked in order. "<%= in.file %>" becomes "in.file", since the macro markers are
   * stripped and the rest trimmed. Any text with a double quote is taken as a script already.
   * "/Files/Logo" becomes ivy.cm.findObject("/Files/Logo"). "report.pdf" becomes the quoted
   * literal "report.pdf".
   */
  private static String macroToScript(String macro) {
    if (macro.contains("<%=") || macro.contains("\"")) {
      String script = StringUtils.removeStart(macro, "<%=");
      script = StringUtils.removeEnd(script, "%>");
      return script.trim();
    }

    if (isCmsPath(macro)) {
      return new StringBuilder("ivy.cm.findObject(\"")
        .append(macro)
        .append("\")")
        .toString();
    }
    return new StringBuilder("\"")
      .append(macro)
      .append("\"")
      .toString();
  }

  /**
   * A CMS path must be absolute and its last segment must have no dot, so "/Files/a.pdf" is not
   * one. Text that Path cannot parse counts as not a CMS path.
   */
  private static boolean isCmsPath(String macro) {
    try {
      var isMaybeCmsPath = macro.startsWith("/") && !Path.of(macro).getFileName().toString().contains(".");
      return isMaybeCmsPath;
    } catch(InvalidPathException ex) {
      return false;
    }
  }
}
