/*
 * A row with the operation combo and a Test button beside it. The fields are package-private so
 * the request tab can bind them to its model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws.request;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class WebServiceOperationComposite extends Composite
{
  ComboViewer viewer;
  Button testButton;

  public WebServiceOperationComposite(Composite parent, int style)
  {
    super(parent, style);

    var layout = new GridLayout(2, false);
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    this.setLayout(layout);

    // The combo takes all spare width; the button keeps its own width and fills the row's height.
    viewer = new ComboViewer(this);
    viewer.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    viewer.getCombo().setToolTipText("Web Service Operation");

    testButton = new Button(this, SWT.NONE);
    var gd_testButton = new GridData(SWT.CENTER, SWT.FILL, false, true);
    // Only on Windows, a negative vertical indent moves the button up one pixel. Other platforms
    // keep the default indent.
    if (SystemUtils.IS_OS_WINDOWS)
    {
      gd_testButton.verticalIndent = -1;
    }
    testButton.setLayoutData(gd_testButton);
    testButton.setText("Test");
    testButton.setToolTipText("Test Web Service Service Client");
  }
}
