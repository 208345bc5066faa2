/*
 * Shows the web service tester as a resizable 600 by 600 JFace title-area dialog. Its content is a
 * WebServiceCallTestDialogComposite bound to a WebServiceCallTestDialogUiModel. The model and
 * binder are created in the constructor, before JFace builds the widgets, so createDialogArea and
 * createButton can bind to them. The default OK button is relabelled Save and bound to the model's
 * save action, which stores the test data.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws.call.test;

import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class WebServiceCallTestDialog extends TitleAreaDialog
{
  private final WebServiceCallTestDialogUiModel model;
  private WebServiceCallTestDialogComposite ui;
  private WebServiceCallConfigurator configurator;
  private IvySwtBinder binder;

  public WebServiceCallTestDialog(Shell shell, WebServiceCallConfigurator configurator)
  {
    super(shell);
    this.configurator = configurator;
    model = new WebServiceCallTestDialogUiModel(configurator);
    binder = new IvySwtBinder();
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    setTitle("Webservice Tester");

    ui = new WebServiceCallTestDialogComposite(parent);
    ui.setLayout(new GridLayout(1, false));
    ui.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    // Each composite widget is bound to the model field of the same name: the test data tree, the
    // Test button and the result text.
    binder.bind(model.testDataMappings).to(ui.testDataMappings);
    binder.bind(model.test).to(ui.test);
    binder.bind(model.result).to(ui.result);
    
    return ui;
  }

  @Override
  protected void configureShell(Shell newShell)
  {
    super.configureShell(newShell);
    // The window title is the configured web service's name followed by " Webservice Tester".
    newShell.setText(new StringBuilder().append(configurator.getConfig().getName()).append(" Webservice Tester").toString());
  }

  @Override
  protected Point getInitialSize()
  {
    return new Point(600, 600);
  }

  @Override
  protected boolean isResizable()
  {
    return true;
  }
  

  @Override
  protected Button createButton(Composite parent, int id, String label, boolean defaultButton)
  {
    Button button = super.createButton(parent, id, label, defaultButton);
    // Only the default OK button is changed; Cancel and any other buttons keep their standard
    // label and behaviour.
    boolean isOkButton = defaultButton && id == IDialogConstants.OK_ID;
    
    if ( isOkButton )
    {
      button.setText("Save");
      button.setToolTipText("Stores the Test Data in the project for later re-usage.");
      binder.bind(model.saveAction).to(button);
    }
    return button;
  }
}
