/*
 * Import request: the file context plus one option entry per table and artifact to generate.
 */
package ch.veltavan.ivy.database.editor.lsp;

import com.fasterxml.jackson.annotation.JsonProperty;

public record DatabaseImportCreationArgs( @JsonProperty DatabaseEditorDataContext context, @JsonProperty java.util.List<TableOptions> options)
{}
