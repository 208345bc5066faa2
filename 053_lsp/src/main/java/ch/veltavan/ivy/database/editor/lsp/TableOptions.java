/*
 * Pairs one table with the artifact type to generate for it.
 */
package ch.veltavan.ivy.database.editor.lsp;

import com.fasterxml.jackson.annotation.JsonProperty;

public record TableOptions(String database, String namespace, @JsonProperty DatabaseTable table,  @JsonProperty ImportOptions type)
{ }
