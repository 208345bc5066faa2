/*
 * A composite that lets the user pick the page a web element shows. It has a label, a text field
 * and three toolbar buttons: choose a CMS content object, choose a file under the project's
 * webContent folder, or open the current value for editing. The text field is bound to a UiModel
 * whose getter and setter read and write the element's page template path. bindTo has to run
 * before any button is used, because each handler reads the model stored there. openFile treats
 * text with an extension as a webContent file and any other text as a CMS URI, using the static
 * openWebContent and openCmsAction helpers.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.end;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.icons.Size;
import ch.veltavan.io.FilenameUtils;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.designer.cm.ui.awt.editor.PageEditorHelper;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditorDialog;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.process.model.element.WebPaged;
import ch.veltavan.ivy.process.model.element.value.TemplateUrl;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.ui.model.UiTextModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ide.IDE;

public class EndPageSelector extends Composite {

  private static final Logger LOGGER = Logger.getPackageLogger(EndPageTabComposite.class);
  public final Text fileInput;
  public final ToolItem fileChooser;
  /**
   * This is assigned only in bindTo, and every button handler dereferences it.
   */
  private UiModel model;

  public EndPageSelector(Composite parent) {
    super(parent, SWT.NONE);
    // Zero margins and spacing keep the two-column grid flush with this composite's edges.
    GridLayout grid = new GridLayout(2, false);
    grid.marginWidth = 0;
    grid.marginHeight = 0;
    grid.horizontalSpacing = 0;
    grid.verticalSpacing = 0;
    this.setLayout(grid);

    Label label = new Label(this, SWT.NONE);
    label.setText("Display the following page:");
    // The label spans both columns, so the text field and the toolbar share the row below it.
    label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

    fileInput = new Text(this, SWT.BORDER);
    fileInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    ToolBar toolbar = new ToolBar(this, SWT.HORIZONTAL);
    toolbar.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));

    ToolItem cmsChooser = new ToolItem(toolbar, SWT.FLAT);
    cmsChooser.setImage(IconFactory.get(this).getCubesBlue(Size.SIZE_16));
    cmsChooser.addSelectionListener(SelectionAdapter.onWidgetSelected(this::openCmsChooserDialog));
    cmsChooser.setToolTipText("Select content object");

    // The file chooser is kept in a field so that bindTo can disable it for immutable projects.
    fileChooser = new ToolItem(toolbar, SWT.FLAT);
    fileChooser.setImage(IconFactory.get(this).getFolderWindow(Size.SIZE_16));
    fileChooser.addSelectionListener(SelectionAdapter.onWidgetSelected(this::openFileChooserDialog));
    fileChooser.setToolTipText("Select file");

    ToolItem editFile = new ToolItem(toolbar, SWT.FLAT);
    editFile.setImage(IconFactory.get(this).getEdit(Size.SIZE_16));
    editFile.addSelectionListener(SelectionAdapter.onWidgetSelected(this::openFile));
    editFile.setToolTipText("Open page");
  }

  private void openFileChooserDialog() {
    // The dialog opens in the webContent folder, and the chosen path is later made relative to
    // that same folder.
    String startDir = model.webContentDir.getLocation().toString();
    FileDialog fileDialog = new FileDialog(getShell());
    fileDialog.setFilterPath(startDir);
    // Joining the patterns with semicolons in one filter entry shows all four page types together.
    fileDialog.setFilterExtensions(new String[]{"*.html;*.htm;*.jsp;*.xhtml"});
    fileDialog.setFilterNames(new String[]{".html, .htm, .jsp, .xhtml"});
    String file = fileDialog.open();

    // A null result means the dialog was cancelled, and the field is left unchanged.
    if (file != null) {
      try
      {
        file = FilenameUtils.getRelativePath(new File(startDir), new File(file));
        // Backslashes become forward slashes, so the stored path uses '/' separators whatever the
        // platform's path form.
        this.fileInput.setText(StringUtils.replace(file, "\\", "/"));
      }
      catch (IOException ex)
      {
        // On failure the field keeps its previous text and the problem is only logged.
        LOGGER.warn("Could not build relative path to the webContent folder.", ex);
      }
    }
  }

  private void openCmsChooserDialog() {
    // The browse dialog is seeded with the current text. A null result, or an object that is not
    // of type FILE, leaves the field unchanged; otherwise the object's URI replaces the text.
    var contentObject = ContentEditorDialog.browseSWT(getShell(), model.cms, fileInput.getText());
    Optional.ofNullable(contentObject)
      .filter(co -> ContentObjectType.FILE.equals(co.meta().contentObjectType()))
      .map(ContentObject::uri)
      .ifPresent(fileInput::setText);
  }

  private void openFile() {
    String pageUri = fileInput.getText();
    // TemplateUrl.hasExtension decides the route: a value like "pages/end.html" opens as a
    // webContent file, while any other value is handed to the CMS editor as a content object URI.
    if (TemplateUrl.hasExtension(pageUri)) {
      openWebContent(model, pageUri);
    }
    else {
      openCo(pageUri);
    }
  }

  private void openCo(String pageUri) {
    // The field is rewritten only when the returned URI is non-null and differs from the current
    // text. Validation reruns in both cases.
    var newUri = openCmsAction(model, pageUri).call(getShell());
    if (newUri != null && !pageUri.equals(newUri)) {
      fileInput.setText(newUri);
    }
    model.runValidation();
  }

  /**
   * The action is static so it can be built without a selector instance. It receives the root
   * process's full name, which OpenCmsEditor uses to resolve relative URIs.
   */
  public static OpenCmsEditor openCmsAction(UiModel model, String pageUri) {
    return new OpenCmsEditor(model.element.getRootProcess().getFullQualifiedName(),
            model.cms, pageUri, model.immutable);
  }

  /**
   * pageUri is resolved inside webContentDir. A missing file is created with default content
   * unless the project is immutable; in that case only a warning is logged and no editor opens.
   */
  public static void openWebContent(UiModel model, String pageUri) {
    IFile webContentFile = model.webContentDir.getFile(pageUri);
    try {
      if (!webContentFile.exists()) {
        if (model.immutable) {
          LOGGER.warn("Can not create webContent file in archive mode (.iar)");
          return;
        }
        // The parent folder must exist before IFile.create, so it is created first when needed.
        EclipseResourceUtil.ensureFolderExistence((IFolder) webContentFile.getParent());
        String defaultContent = PageEditorHelper.createDefaultContent(webContentFile);
        webContentFile.create(new ByteArrayInputStream(defaultContent.getBytes(StandardCharsets.UTF_8)), true, null);
        // Validation reruns because the page file now exists.
        model.runValidation();
      }
      IDE.openEditor(EclipseUiUtil.getActiveWorkbenchPage(), webContentFile);
    }
    catch (CoreException ex)
    {
      // A CoreException from creating or opening the file is logged and not rethrown.
      LOGGER.error("Could not open webContent file: ", ex);
    }
  }

  /**
   * A text model that links the selector's field to a string getter and setter and carries the
   * project context (webContent folder, immutability, CMS) the handlers need.
   */
  public static class UiModel extends UiTextModel
  {
    public final IFolder webContentDir;
    public final WebPaged element;
    public final boolean immutable;
    public final ContentManagementSystem cms;

    /**
     * This default wiring reads and writes the element's page template path directly.
     */
    public UiModel(IIvyProject project, WebPaged element)
    {
      this(
        () -> element.getPageTemplatePath().getPath(),
        path -> element.setPageTemplatePath(TemplateUrl.create(path)),
        project, element);
    }

    public UiModel(Supplier<String> supplier, Consumer<String> consumer, IIvyProject project, WebPaged element)
    {
      super(supplier, consumer);
      this.element = element;
      // This is the webContent folder at the project root, which openWebContent may populate.
      this.webContentDir = project.getProject().getFolder("webContent");
      this.immutable = project.isImmutable();
      this.cms = project.getContentManagementSystem();
    }

    /**
     * Exposes validate so the selector's handlers can re-check the value after creating or editing
     * a page.
     */
    public void runValidation()
    {
      this.validate();
    }
  }

  public void bindTo(UiModel endPageModel) {
    new IvySwtBinder()
            .bind(endPageModel)
            .to(fileInput);
    this.model = endPageModel;
    // Only the file chooser is disabled here; opening a page checks immutability on its own path.
    this.fileChooser.setEnabled(!endPageModel.immutable);
  }
}
