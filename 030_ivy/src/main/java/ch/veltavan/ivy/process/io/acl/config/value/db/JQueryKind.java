/*
 * Maps a QueryKind to its lower-case name as JSON text, and maps the text back by upper-casing it
 * and looking up the enum constant. Both case changes use Locale.ROOT, so the result does not
 * depend on the default locale.
 */
package ch.veltavan.ivy.process.io.acl.config.value.db;

import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.element.activity.value.db.QueryKind;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Locale;
import java.util.Optional;

public class JQueryKind implements JsonValueObjectAdapter<QueryKind> {

  @Override
  public Optional<JsonNode> toJson(QueryKind kind) {
    if (kind == null) { return Optional.empty(); }
    return new JSingleLineText().toJson(kind.name().toLowerCase(Locale.ROOT));
  }

  @Override
  public Optional<QueryKind> toValue(JsonNode jKind) {
    // Non-text nodes and unknown names, caught below as the valueOf failure, both give empty
    // rather than an error; for example "read" becomes READ.
    if (jKind == null || !jKind.isTextual()) {
      return Optional.empty();
    }
    var kindName = jKind.asText().toUpperCase(Locale.ROOT);
    try {
      var kind = QueryKind.valueOf(kindName);
      return Optional.of(kind);

    } catch (IllegalArgumentException ex) {
      return Optional.empty();
    }
  }

}
