/*
 * Table model for a list of documents, each a name and URL, read through a supplier and written
 * through a consumer. Cells are edited by building a new Document from the changed value and the
 * row's other field. Open and browse act on the selected row: open sends the URL to Shell.openUrl,
 * to Shell.openFile or to an Eclipse editor; browse asks a file dialog for a file and stores it
 * relative to the project when it lies inside the project directory, otherwise as an absolute
 * path. The last browsed directory is kept in a static field shared by all instances.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.name;

import ch.veltavan.io.FileUtil;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.process.model.value.Document;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ui.model.UiActionModel;
import ch.veltavan.ui.model.UiDialogModel;
import ch.veltavan.ui.model.UiTableColumnModel;
import ch.veltavan.ui.model.UiTableModel;
import ch.veltavan.util.Shell;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public final class DocumentsUiModel extends UiTableModel<Document> {
  public final UiTableColumnModel<Document> nameColumn;
  public final UiTableColumnModel<Document> urlColumn;

  public final UiActionModel addDocument;
  public final UiActionModel removeDocument;
  public final UiActionModel openDocument;
  public final UiActionModel browseDocument;
  /**
   * Input is the start directory, output the chosen file or null; the view supplies the dialog.
   */
  public final UiDialogModel<File, File> fileDialog;

  /**
   * Static, so every instance starts browsing from the directory last chosen in any of them.
   */
  private static File lastDirectoryBrowsed;

  /**
   * Null when built by createEmpty; code paths that need the project then throw a
   * NullPointerException.
   */
  private final IProject project;

  public static DocumentsUiModel createEmpty() {
    return new DocumentsUiModel(() -> Collections.emptyList(), docs -> {}, null);
  }

  public DocumentsUiModel(Supplier<List<Document>> supplier, Consumer<List<Document>> consumer, IProject project) {
    super(supplier, consumer);
    this.project = project;
    IvyUiModelFactory create = new IvyUiModelFactory();
    // Documents are replaced, not changed in place: editing a name keeps the row's URL, and
    // editing a URL keeps its name.
    nameColumn = create.column(Document::getName, v -> new Document(v.getNewValue(), v.getRow().getUrl()));
    urlColumn = create.column(Document::getUrl, v -> new Document(v.getRow().getName(), v.getNewValue()));
    withNewRowSupplier(() -> new Document("", ""));
    addColumn(nameColumn);
    addColumn(urlColumn);

    // Inserts a blank document before the current selection.
    addDocument = create.action(() -> addRowBeforeSelected(new Document("", "")));
    removeDocument = create.action(() -> removeSelectedRow());
    openDocument = create.action(this::openDocument);
    browseDocument = create.action(this::browseDocument);
    fileDialog = create.dialog();
  }

  private void openDocument() {
    var document = getSelection();
    if (document == null) {
      return;
    }
    try {
      openDocument(document, project);
    } catch (IOException | PartInitException ex) {
      // Checked failures are rethrown unchecked, with the document's name and URL in the message.
      throw new RuntimeException("Could not open document " + document.getName() + " "+document.getUrl(), ex);
    }
  }

  /**
   * Routes by the form of the URL: a blank URL does nothing; one starting with 'http:' or 'https:'
   * in any case goes to Shell.openUrl; an absolute file path goes to Shell.openFile; anything else
   * is resolved as a path inside the project and opened in an editor on the active workbench page.
   */
  public static void openDocument(Document document, IProject project) throws IOException, PartInitException {
    String url = document.getUrl();
    if (StringUtils.isBlank(url)) {
      return;
    }
    if (isHttpOrHttps(url)) {
      Shell.openUrl(url);
      return;
    }
    File file = new File(url);
    if (file.isAbsolute()) {
      Shell.openFile(url);
      return;
    }
    IFile iFile = project.getFile(new Path(url));
    IDE.openEditor(EclipseUiUtil.getActiveWorkbenchPage(), iFile);
  }

  private void browseDocument() {
    var document = getSelection();
    if (document == null) {
      return;
    }
    String url = document.getUrl();
    File directoryToStartBrowsingFrom = getDirectoryToStartBrowsing(url);
    File selectedFile = fileDialog.open(directoryToStartBrowsingFrom);
    if (selectedFile != null) {
      // The chosen directory itself, or the parent of a chosen file, becomes the next start
      // directory.
      lastDirectoryBrowsed = selectedFile.isDirectory() ? selectedFile : selectedFile.getParentFile();
      url = getDocumentUrl(selectedFile);
      // Keeps the row's name; only the URL changes.
      replaceRow(document, new Document(document.getName(), url));
    }
  }

  private String getDocumentUrl(File selectedFile) {
    File projectDirectory = getProjectDirectory();
    if (FileUtil.isFileInParentDirectory(projectDirectory, selectedFile)) {
      // Backslashes in the relative path become slashes, for example 'docs\a.pdf' becomes
      // 'docs/a.pdf'.
      return FileUtil.getRelativePath(projectDirectory, selectedFile).replace('\\', '/');
    }
    return selectedFile.getAbsolutePath();
  }

  private File getDirectoryToStartBrowsing(String url) {
    try {
      // Web URLs have no local directory, so they go straight to the fallback.
      if (StringUtils.isNotBlank(url) && !isHttpOrHttps(url)) {
        // use api to create File -> handles absolute and relative paths
        File directory = new File(url).getParentFile();
        if (directory != null && directory.exists()) {
          return directory;
        }
        // Try again to get the parent directory of the URL; interpret URL as relative to the project
        directory = new File(getProjectDirectory(), url).getParentFile();
        if (directory != null && directory.exists()) {
          return directory;
        }
      }
    } catch (Throwable e) {
      // ignored: fall back to the last browsed directory
    }
    // Reached for blank or web URLs, for directories that do not exist, and when anything above
    // throws.
    return getLastBrowsingDirectory();
  }

  private File getLastBrowsingDirectory() {
    if (lastDirectoryBrowsed != null) {
      return lastDirectoryBrowsed;
    }
    // Before any browse has succeeded, browsing starts in the project directory.
    return getProjectDirectory();
  }

  private File getProjectDirectory() {
    return project.getLocation().toFile();
  }

  private static boolean isHttpOrHttps(String url) {
    // Only the scheme prefix is tested, ignoring case, so 'HTTPS:x' also counts.
    String lowerCase = url.toLowerCase();
    if (lowerCase.startsWith("http:") || lowerCase.startsWith("https:")) {
      return true;
    }
    return false;
  }

}
