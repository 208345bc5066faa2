/*
 * Carries an editor action: the id used to look up a handler, the file context, and a JSON payload
 * that stays a Jackson node under Gson and is described as a string type in the schema.
 */
package ch.veltavan.ivy.dataclass.editor.lsp;

import ch.veltavan.ivy.lsp.websocket.json.JacksonAdapter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.annotations.JsonAdapter;

import io.github.axonivy.json.schema.annotations.CustomType;

public record DataActionArgs(@JsonProperty String actionId,
    @JsonProperty DataClassEditorDataContext context,
    @JsonAdapter(JacksonAdapter.class)
    @CustomType(String.class)
    @JsonProperty JsonNode payload) {}
