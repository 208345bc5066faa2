/*
 * Identifies the data class file an editor works on by application, project version and file path,
 * serialized through the Jackson property annotations and compared by value on all three fields.
 */
package ch.veltavan.ivy.dataclass.editor.lsp;

import ch.veltavan.ivy.lsp.common.protocol.context.FileContextProvider;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class DataClassEditorDataContext implements FileContextProvider {
  /**
   * All three fields are empty strings; DataClassSelection fills app and pmv from the resolved
   * version when both are empty.
   */
  public static final DataClassEditorDataContext UNDEFINED = new DataClassEditorDataContext("", "", "");

  @JsonProperty
  private final String app;

  @JsonProperty
  private final String pmv;

  @JsonProperty
  private final String file;

  public DataClassEditorDataContext(String app, String pmv, String file) {
    this.app = app;
    this.pmv = pmv;
    this.file = file;
  }

  public String app() {
    return app;
  }

  public String pmv() {
    return pmv;
  }

  public String file() {
    return file;
  }

  /**
   * Hash and equality use the same three fields, so equal contexts always hash alike.
   */
  @Override
  public int hashCode() {
    return Objects.hash(app, file, pmv);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires an exact class match, so a subclass instance never equals a base instance even with
    // equal fields.
    if (getClass() != obj.getClass())
      return false;
    DataClassEditorDataContext other = (DataClassEditorDataContext) obj;
    if (Objects.equals(app, other.app) && Objects.equals(file, other.file)
        && Objects.equals(pmv, other.pmv))
      return true;
    return false;
  }
}
