/*
 * Builds a REST client chooser row: an editable drop-down combo with autocompletion next to a
 * toolbar holding an edit button and a create button. The viewer and both tool items are public
 * final, so the owner supplies the combo's content and attaches the button listeners.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget;

import ch.veltavan.icons.Size;
import ch.veltavan.swt.autocomplete.AutocompleteCombo;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class RestClientComposite extends Composite
{

  public final ComboViewer viewer;
  public final ToolItem editorButton;
  public final ToolItem createButton;

  public RestClientComposite(Composite parent, int style)
  {
    super(parent, style);
    // With zero spacing and margins, the row lines up flush with the parent's other fields.
    GridLayout layout = new GridLayout(2, false);
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    this.setLayout(layout);
    viewer = new ComboViewer(this, SWT.DROP_DOWN);
    // The combo takes all spare space, while the toolbar keeps its natural size at the right edge.
    viewer.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    viewer.getCombo().setToolTipText("REST-Client");
    AutocompleteCombo.install(viewer.getCombo());

    ToolBar toolBar = new ToolBar(this, SWT.HORIZONTAL);
    toolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));

    editorButton = new ToolItem(toolBar, SWT.NONE);
    editorButton.setImage((Image) IconFactory.get(parent.getDisplay()).getIvyWebServiceRest(Size.SIZE_16));
    editorButton.setToolTipText("Edit the available Rest Clients");

    createButton = new ToolItem(toolBar, SWT.NONE);
    createButton.setImage((Image) IconFactory.get(parent.getDisplay()).getAdd(Size.SIZE_16));
    createButton.setToolTipText("Create a Rest Client");
  }
}
