/*
 * Adds a field name to the data class editor context, serialized by Jackson from the private
 * field, and includes it in equality and hashing.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.meta.entity;

import ch.veltavan.ivy.dataclass.editor.lsp.DataClassEditorDataContext;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * The data class context plus the name of one of its fields.
 */
public class DataClassEditorFieldContext extends DataClassEditorDataContext {

  @JsonProperty
  private final String field;

  public DataClassEditorFieldContext(String app, String pmv, String file, String field) {
    super(app, pmv, file);
    this.field = field;
  }

  public String field() {
    return field;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), field);
  }

  @Override
  public boolean equals(Object obj) {
    // The cast runs only after super.equals returns true; fields compare null-safely, so two null
    // fields match.
    return super.equals(obj) && Objects.equals(field, ((DataClassEditorFieldContext) obj).field);
  }
}
