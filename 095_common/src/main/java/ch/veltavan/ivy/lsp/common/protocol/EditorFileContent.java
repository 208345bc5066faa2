/*
 * Wraps an editor file's text, produced by having a savable resource data model write itself into
 * memory.
 */
package ch.veltavan.ivy.lsp.common.protocol;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@SuppressWarnings("restriction")
public record EditorFileContent(String content) {

  /**
   * Shared instance holding the empty string.
   */
  public static EditorFileContent EMPTY = new EditorFileContent("");

  public static EditorFileContent of(ISavableResourceDataModel rdm) {
    try {
      var out = new ByteArrayOutputStream();
      rdm.write(out);
      // Decodes the written bytes with the platform default charset.
      return new EditorFileContent(out.toString());
    } catch (ResourceDataModelException | IOException ex) {
      // Write failures surface as an unchecked exception with the cause attached.
      throw new RuntimeException("Failed to write editor content", ex);
    }
  }
}
