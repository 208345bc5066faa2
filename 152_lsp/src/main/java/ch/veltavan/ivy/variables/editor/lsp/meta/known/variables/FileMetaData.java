/*
 * Metadata for file variables that carries the expected file extension, empty when unknown, with
 * the fixed file type string.
 */
package ch.veltavan.ivy.variables.editor.lsp.meta.known.variables;

import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;

public class FileMetaData implements BaseMetaData {

  /**
   * Static, so getType returns the same value for all instances.
   */
  public static final String type = ConfigValueFormat.FILE.format();
  private final String extension;

  public FileMetaData(String extension) {
    this.extension = extension;
  }

  @Override
  public String getType() {
    return FileMetaData.type;
  }

  public String getExtension() {
    return extension;
  }
}
