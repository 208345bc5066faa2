/*
 * Extends the resource read and write contract with access to the content as a Jackson JSON tree.
 */
package ch.veltavan.ivy.json.io;

import com.fasterxml.jackson.databind.JsonNode;

public interface JsonResourceIO extends ResourceIO
{
  JsonNode json();
}
