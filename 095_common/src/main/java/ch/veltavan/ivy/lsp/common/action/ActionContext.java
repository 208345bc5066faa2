/*
 * Carries an action's PMV context with its raw JSON payload and converts that payload on demand,
 * either returning a string as it is or parsing the payload's text with one shared Jackson mapper.
 */
package ch.veltavan.ivy.lsp.common.action;

import ch.veltavan.ivy.lsp.common.protocol.context.PmvContextProvider;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public record ActionContext(PmvContextProvider context, Object json) {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  public String payload() {
    return payload(String.class);
  }

  public <T> T payload(Class<T> type) {
    try {
      var raw = json.toString();
      // A String payload asked for as String skips parsing; any other pairing is parsed as JSON
      // text.
      if (String.class.equals(type) && json instanceof String) {
        return (T) raw;
      }
      return MAPPER.readValue(raw, type);
    } catch (JsonProcessingException ex) {
      throw new RuntimeException("Failed to load type " + type + " from payload " + json, ex);
    }
  }
}
