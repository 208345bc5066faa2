package ch.veltavan.ivy.lsp.common.protocol;

/**
 * The select context of an element that is represented by a file.
 * <p>
 * Besides application and process model version it names the file, so that the process model
 * version can be found by the file's path when the names don't resolve.
 */
public class FileSelectionContext extends SelectionContext {

  private final String file;

  public FileSelectionContext(String app, String pmv, String file) {
    super(app, pmv);
    this.file = file;
  }

  /**
   * Gets the absolute path of the file of the element.
   *
   * @return the file path
   */
  public String getFile() {
    return file;
  }

}
