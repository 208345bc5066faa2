/*
 * A row with an autocomplete combo for choosing the web service client, followed by a toolbar with
 * an open button and a create button. The fields are package-private so the request tab can bind
 * the combo and both tool items to its model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws.request;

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

public class WebServiceConfigComposite extends Composite
{
  ComboViewer viewer;
  ToolItem openButton;
  ToolItem createButton;

  public WebServiceConfigComposite(Composite parent, int style)
  {
    super(parent, style);

    // Two columns: the combo takes all spare width and the toolbar sits at the end. Zero spacing
    // and margins let the row line up flush with the other widgets in the tab.
    var layout = new GridLayout(2, false);
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    this.setLayout(layout);

    viewer = new ComboViewer(this, SWT.DROP_DOWN);
    // The combo's background is set to the system white.
    viewer.getCombo().setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
    viewer.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    viewer.getCombo().setToolTipText("Web Service Client");
    // Autocomplete is added on top of the plain drop-down combo.
    AutocompleteCombo.install(viewer.getCombo());

    ToolBar toolBar = new ToolBar(this, SWT.HORIZONTAL);
    toolBar.setLayoutData(new GridData(SWT.END, SWT.FILL, false, false));

    openButton = new ToolItem(toolBar, SWT.NONE);
    // Both icons come from the icon factory of the parent's display, in the 16 pixel size.
    openButton.setImage((Image)IconFactory.get(parent.getDisplay()).getIvyWebService(Size.SIZE_16));
    openButton.setToolTipText("Open the Web Service Client");

    createButton = new ToolItem(toolBar, SWT.NONE);
    createButton.setImage((Image)IconFactory.get(parent.getDisplay()).getAdd(Size.SIZE_16));
    createButton.setToolTipText("Create a Web Service Client");
  }
}
