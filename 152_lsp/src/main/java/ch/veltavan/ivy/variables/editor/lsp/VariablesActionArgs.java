/*
 * Carries an editor action notification: the action id chooses the handler, the context names the
 * file, and the payload is free-form JSON handed to that handler unchanged.
 */
package ch.veltavan.ivy.variables.editor.lsp;

import ch.veltavan.ivy.lsp.websocket.json.JacksonAdapter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.annotations.JsonAdapter;

import io.github.axonivy.json.schema.annotations.CustomType;

public record VariablesActionArgs(
    @JsonProperty String actionId,
    @JsonProperty VariablesEditorDataContext context,
    @JsonAdapter(JacksonAdapter.class)
    @CustomType(String.class)
    @JsonProperty JsonNode payload) {
    
    @JsonProperty
    public String actionId() {
        return actionId;
    }
    
    @JsonProperty
    public VariablesEditorDataContext context() {
        return context;
    }
    
    /**
     * Gson handles the field through JacksonAdapter because the value is a Jackson tree, while the
     * schema annotation describes it as a string.
     */
    @CustomType(String.class)
    @JsonProperty
    public JsonNode payload() {
        return payload;
    }
}
