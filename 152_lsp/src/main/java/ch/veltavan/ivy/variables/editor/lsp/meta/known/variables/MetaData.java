/*
 * Generic metadata that carries only a type string, for variable types without extra details.
 */
package ch.veltavan.ivy.variables.editor.lsp.meta.known.variables;

public class MetaData implements BaseMetaData {

  private final String type;

  public MetaData(String type) {
    this.type = type;
  }

  @Override
  public String getType() {
    return type;
  }
}
