/*
 * Runs the select item conversion on an in-memory form JSON and checks how the two dynamic item
 * settings are rewritten in place on the same node tree.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic.v120.selectitem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class SelectItemConverterTest {

  @Test
  void expressionOnOldVariableIsRenamedNotWrappedAgain() throws Exception {
    // The label is already an expression on variable, and the value is a bare property name. The
    // expected results show the first renamed to item and the second wrapped as an expression on
    // item.
    JsonNode form = new ObjectMapper().readTree("""
        {"components":[{"type":"Select","config":{"dynamicItemsLabel":"#{variable.name}","dynamicItemsValue":"id"}}]}
        """);

    new SelectItemConverter().convert(form);

    JsonNode config = form.get("components").get(0).get("config");
    assertEquals("#{item.name}", config.get("dynamicItemsLabel").asText());
    assertEquals("#{item.id}", config.get("dynamicItemsValue").asText());
  }
}
