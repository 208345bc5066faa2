/*
 * Common view of a variable's metadata; the type string tells clients which concrete form, with
 * which extra fields, they received.
 */
package ch.veltavan.ivy.variables.editor.lsp.meta.known.variables;

import com.fasterxml.jackson.annotation.JsonSubTypes;

@JsonSubTypes({
    @JsonSubTypes.Type(value = MetaData.class),
    @JsonSubTypes.Type(value = FileMetaData.class),
    @JsonSubTypes.Type(value = EnumMetaData.class)
})
public interface BaseMetaData {

  String getType();
}
