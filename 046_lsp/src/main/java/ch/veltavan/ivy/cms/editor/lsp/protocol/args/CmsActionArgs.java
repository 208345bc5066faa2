/*
 * Carries an editor action's id, CMS context and free-form JSON payload. Gson passes the JsonNode
 * payload to JacksonAdapter, and the schema annotation types it as String.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.args;

import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;
import ch.veltavan.ivy.lsp.websocket.json.JacksonAdapter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.annotations.JsonAdapter;

import io.github.axonivy.json.schema.annotations.CustomType;

public record CmsActionArgs(@JsonProperty String actionId, @JsonProperty CmsEditorDataContext context,
    @JsonAdapter(JacksonAdapter.class) @CustomType(String.class) @JsonProperty JsonNode payload) {}
