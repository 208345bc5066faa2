/*
 * Serves as the fallback editor for content values that are neither strings nor images, showing a
 * size line and an "Open Document" link. load resolves the value to a file resource, records a
 * DocumentInfo with its size and shows or hides the link. Clicking the link copies the resource
 * into a temporary file named after the content object and hands it to the operating system's
 * associated program. The nested EditorUi reads this editor's documentInfo and contentObjectValue
 * fields on each click, so the link acts on the most recently loaded or referenced value.
 */
package ch.veltavan.ivy.designer.cm.ui.editor.coveditor;

import ch.veltavan.io.TemporaryFile;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;
import ch.veltavan.util.io.resource.FileResource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

class ValueEditorDocument implements CovEditor
{

  private final EditorUi ui;
  /**
   * Starts as EMPTY, so a click before the first load does nothing.
   */
  private DocumentInfo documentInfo = DocumentInfo.EMPTY;
  private ContentObjectValue contentObjectValue;

  public ValueEditorDocument(Composite parent, FormToolkit toolkit)
  {
    this.ui = new EditorUi(parent, toolkit, this);
  }

  @Override
  public Composite ui()
  {
    return this.ui;
  }

  @Override
  public void load(ContentObjectValue cov)
  {
    this.contentObjectValue = cov;
    DocumentInfo content = this.getValueContent(cov);
    ui.infoPanel.setText(content.toString());
    // The link is hidden when there is no data, for example when no resource exists or its size is
    // zero.
    ui.viewButton.setVisible(!content.isEmpty());

    // Lays out all descendants again because the label text can change length.
    this.ui.layout(true, true);
  }

  @Override
  public void updateReference(ContentObjectValue newValueReference)
  {
    // Only the reference changes; the displayed size and documentInfo stay as they were after the
    // last load.
    this.contentObjectValue = newValueReference;
  }

  private DocumentInfo getValueContent(ContentObjectValue cov)
  {
    // A null resource maps to EMPTY; otherwise the resource size becomes the document length.
    FileResource file = ContentManagementNavigationUtil.toResource(cov);

    if(file == null)
    {
      documentInfo = DocumentInfo.EMPTY;
    }
    else
    {
      documentInfo = new DocumentInfo(file.size());
    }
    return documentInfo;
  }

  private static class EditorUi extends Composite
  {

    private Label infoPanel;
    private Hyperlink viewButton;
    private final ValueEditorDocument editor;

    /**
     * Create the composite.
     * 
     * @param parent
     */
    protected EditorUi(Composite parent, FormToolkit toolkit, ValueEditorDocument editor)
    {
      super(parent, SWT.NONE);
      this.editor = editor;
      toolkit.adapt(this);
      // FillLayout lets the inner grid composite fill the whole editor area.
      this.setLayout(new FillLayout());

      this.createEditorControl(this, toolkit);
    }

    /**
     * Create contents of the view part.
     * 
     * @param parent
     */
    private void createEditorControl(Composite parent, FormToolkit toolkit)
    {
      Composite editorControl = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout(1, true);
      layout.marginWidth = 0;
      editorControl.setLayout(layout);
      
      this.infoPanel = toolkit.createLabel(editorControl, "");
      GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
      this.infoPanel.setLayoutData(layoutData);

      this.viewButton = toolkit.createHyperlink(editorControl, "Open Document", SWT.NONE);
      this.viewButton.addMouseListener(new ViewButtonMouseAdapter());
      PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "ch.veltavan.ivy.designer.help.CovEditorDocument");
    }

    private final class ViewButtonMouseAdapter extends MouseAdapter
    {
      @SuppressWarnings("resource")
      @Override
      public void mouseDown(MouseEvent e)
      {
        // Checks the info computed at load time, not the current state of the resource.
        if (editor.documentInfo.isEmpty())
        {
          return;
        }

        ContentObjectValue cov = editor.contentObjectValue;
        ContentObject co = cov.parent();
        // The resource is resolved again on each click, and the click is ignored if none exists
        // now.
        FileResource resource = ContentManagementNavigationUtil.toResource(cov);
        if (resource == null)
        {
          return;
        }

        try (InputStream in = resource.read().inputStream())
        {
          // The prefix and suffix carry the content object's name and file extension, so the
          // launched program can be chosen by extension; the file is requested for deletion on
          // exit.
          Path tmpFile = TemporaryFile.create()
                  .prefix(co.name())
                  .suffix("."+co.meta().fileExtension())
                  .deleteOnExit()
                  .toPath();
          Files.copy(in, tmpFile);
          Program.launch(tmpFile.toAbsolutePath().toString());
        }
        catch (IOException ex)
        {
          // I/O failures leave the mouse handler as unchecked exceptions.
          throw new RuntimeException(ex);
        }
      }
    }
  }

}
