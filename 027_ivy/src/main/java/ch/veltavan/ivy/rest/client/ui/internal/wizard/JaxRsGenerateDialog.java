/*
 * Hosts one JaxRsGeneratePage in a title-area dialog and serves as that page's wizard container,
 * so the page can drive the OK button and the message line. createDialogArea builds the page's
 * controls, seeds them from the given OpenApiConfig and copies the same values into the page's
 * fields. createContents then syncs the OK button and the message with the page. OK closes the
 * dialog only when the page has a schema URI and is complete, and close disposes the page.
 */
package ch.veltavan.ivy.rest.client.ui.internal.wizard;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiConfig;
import ch.veltavan.swt.icons.IconFactory;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class JaxRsGenerateDialog extends TitleAreaDialog
      implements IWizardContainer
{
  /**
   * Created in the constructor, but its ui and controls exist only once createDialogArea has run.
   */
  public final JaxRsGeneratePage page;
  private final OpenApiConfig initialConfig;

  public JaxRsGenerateDialog(Shell shell, OpenApiConfig openApi)
  {
    super(shell);
    this.initialConfig = openApi;
    page = new JaxRsGeneratePage();
  }

  @Override
  public void create()
  {
    super.create();
    setTitle("Generate REST classes from a Schema URI");
    setTitleImage((Image) IconFactory.get().getIvyWebServiceRest(Size.SIZE_24));
    
    // update title icon layout
    var layoutData = (FormData)getTitleImageLabel().getLayoutData();
    // Enlarges the title image label's layout box to 60 wide and 300 high around the 24-pixel
    // icon.
    layoutData.height = 300;
    layoutData.width = 60;      
  }
  
  @Override
  protected Control createDialogArea(Composite dialogParent)
  {
    Composite parent = (Composite) super.createDialogArea(dialogParent);
    page.createControl(parent);

    // A null spec becomes an empty string, and a null or padded namespace becomes a trimmed or
    // empty string.
    String schemaUriProposal = stringify(initialConfig.getSpec());
    String namespaceProposal = StringUtils.trimToEmpty(initialConfig.getNamespace());

	//set memorized values
	page.ui.schemaInput.setText(schemaUriProposal);
	page.ui.namespaceInput.setText(namespaceProposal);
	page.ui.resolveFully.setSelection(initialConfig.doResolveFully());
	//remember set values 
	page.schemaUri = URI.create(schemaUriProposal);
	page.namespace = namespaceProposal;
	page.resolveFully = initialConfig.doResolveFully();

    // Set after the controls exist; the page's getContainer falls back to this dialog because it
    // has no wizard container of its own.
    page.setContainer(this);
    return page.ui;
  }

  private static String stringify(URI openApiUri)
  {
    if (openApiUri == null)
    {
      return "";
    }
    return openApiUri.toString();
  }

  @Override
  protected Control createContents(Composite parent)
  {
    Control contents = super.createContents(parent);
    // The OK button only exists after super.createContents builds the button bar, so the buttons
    // cannot be updated before this point.
    updateButtons();
    updateMessage();
    return contents;
  }

  @Override
  protected Point getInitialSize()
  {
    Point shellSize = super.getInitialSize();
    // Enforces a minimum initial size of 250 by 165 dialog units, and uses the computed shell size
    // in each direction where it is larger.
    return new Point(Math.max(convertHorizontalDLUsToPixels(250), shellSize.x),
            Math.max(convertVerticalDLUsToPixels(165), shellSize.y));
  }

  @Override
  protected boolean isResizable()
  {
    return true;
  }

  @Override
  protected void okPressed()
  {
    // An absent schema URI leaves the dialog open without any message, whatever the completion
    // flag says.
    if (!page.hasSchemaUri())
    {
      return;
    }
    if (page.isPageComplete())
    {
      super.okPressed();
    }
  }

  @Override
  public boolean close()
  {
    boolean close = super.close();
    // The page and its scheduler are disposed whatever super.close returns.
    page.dispose();
    return close;
  }

  @Override
  public IWizardPage getCurrentPage()
  {
    return page;
  }

  @Override
  public void updateButtons()
  {
    Button ok = getButton(Window.OK);
    // The page reaches this through setPageComplete, since getCurrentPage returns it.
    ok.setEnabled(page.isPageComplete());
  }

  @Override
  public void updateMessage()
  {
    setMessage(page.getMessage(), page.getMessageType());
  }

  @Override
  public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
          throws InvocationTargetException, InterruptedException
  {
  }

  @Override
  public void showPage(IWizardPage page)
  {
  }

  @Override
  public void updateTitleBar()
  {
  }

  @Override
  public void updateWindowTitle()
  {
  }
}
