/*
 * Shows the image stored in a content object value as a label inside a form composite. load reads
 * the value's bytes and passes them to ImageScaler, which decodes them and shrinks them to fit
 * within 300 by 300 pixels. If that gives an image, the label shows it with an ImageInfo tooltip;
 * if it gives null, the label shows a placeholder text instead. Each image made by load is
 * remembered in the inner composite and disposed together with it.
 */
package ch.veltavan.ivy.designer.cm.ui.editor.coveditor.image;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.designer.cm.ui.editor.coveditor.CovEditor;
import ch.veltavan.swt.icons.IconFactory;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ValueEditorImage implements CovEditor
{
  private final EditorUi ui;

  public ValueEditorImage(Composite parent, FormToolkit toolkit)
  {
    ui = new EditorUi(parent, toolkit);
  }

  @Override
  public Composite ui()
  {
    return ui;
  }

  @Override
  public void load(ContentObjectValue cov)
  {
    byte[] imageData = cov.read().bytes();
    Image image = ImageScaler.getImage(ui.editor.getDisplay(), imageData);
    if (image == null)
    {
      ui.editor.setText("- no image data -");
      ui.editor.setToolTipText(null);
    }
    else
    {
      // Images are released only when the composite is disposed, so every image loaded into this
      // editor stays allocated until then.
      ui.images.add(image);
      ui.editor.setText("");
      ui.editor.setImage(image);
      ImageInfo content = new ImageInfo(imageData);
      ui.editor.setToolTipText(content.toString());
    }
    // Lays out all descendants again so the label's size follows the switch between image and
    // text.
    ui.layout(true, true);
  }

  private static class EditorUi extends Composite
  {
    private Label editor;
    private final Set<Image> images = new HashSet<>();

    private EditorUi(Composite parent, FormToolkit toolkit)
    {
      super(parent, SWT.NONE);
      toolkit.adapt(this);
      setLayout(new FillLayout());
      create(this, toolkit);
      addDisposeListener(e -> images.forEach(Resource::dispose));
    }

    private void create(Composite parent, FormToolkit toolkit)
    {
      final Composite editorControl = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout(1, true);
      layout.marginWidth = 0;
      editorControl.setLayout(layout);
      editor = toolkit.createLabel(editorControl, null);
      // The placeholder icon comes from IconFactory and is not put into images, so this composite
      // never disposes it.
      editor.setImage((Image) IconFactory.get().getUnknown(Size.SIZE_24));
      toolkit.paintBordersFor(editorControl);
      GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
      layoutData.widthHint = 100;
      editor.setLayoutData(layoutData);
      PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "ch.veltavan.ivy.designer.help.CovEditorImage");
    }
  }
}
