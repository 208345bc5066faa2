/*
 * Dialog that asks for the location of a product.json and passes the resolved URI to
 * ProductInstaller once OK is pressed. The user can type a URI or a local path, or pick a file
 * with the toolbar button, which writes a file: URI into the text field. okPressed converts the
 * field's text through toURI. An entry that yields no URI leaves the dialog open and shows no
 * message.
 */
package ch.veltavan.ivy.designer.market.installer.cmd;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.market.view.ProductInstaller;
import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.icons.IconFactory;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.util.Optional;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class ManualInstallCommandDialog extends TitleAreaDialog
{
  /**
   * Created in createDialogArea, so it is null until the dialog area exists; okPressed reads it.
   */
  private Text productJson;

  public ManualInstallCommandDialog(Shell parentShell)
  {
    super(parentShell);
  }

  @Override
  public void create()
  {
    super.create();
    // Title and message are set after super.create() because the title area widgets only exist
    // once create has run.
    setTitle("Installs an optional product");
    setMessage("without consuming it from the Market.");
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    var composite = new Composite(parent, SWT.NONE);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // Three columns: the label, the text field and the toolbar with the browse button.
    composite.setLayout(new GridLayout(3, false));

    var productLbl = new Label(composite, SWT.NONE);
    productLbl.setText("product.json");
    productLbl.setToolTipText("URI path to a product.json");

    productJson = new Text(composite, SWT.BORDER);
    productJson.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    productJson.setToolTipText("URI or Path to a 'product.json'. E.g: "
            + "\nfile:/home/myUser/dev/fancyConnector/product.json"
            + "\nhttps://github.com/axonivy/market/raw/master/market/uipath/product.json"
            + "\nC:\\dev\\ivy\\market\\fancyConnector\\product.json");

    var actions = new ToolBar(composite, SWT.NONE);
    ToolItem pickFile = new ToolItem(actions, SWT.NONE);
    pickFile.setImage(IconFactory.get(composite).getFolderOpen(Size.SIZE_16));
    // A picked file is stored as a URI string such as file:/home/u/x/product.json, which toURI
    // later accepts through its URI branch.
    pickFile.addSelectionListener(SelectionAdapter.onWidgetSelected(evt ->
      selectLocal().ifPresent(path -> productJson.setText(path.toUri().toString()))
    ));

    return composite;
  }

  private Optional<Path> selectLocal()
  {
    FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
    dialog.setText("Local Connector product.json");
    // The filter names product.json exactly rather than an extension pattern, so only files with
    // that name are offered.
    dialog.setFilterExtensions(new String[] {"product.json"});
    // open() returns null on cancel, which becomes an empty Optional, so the text field is left
    // unchanged.
    return Optional.ofNullable(dialog.open()).map(s -> Path.of(s));
  }

  @Override
  protected void okPressed()
  {
    Optional<URI> uri = toURI(productJson.getText());
    // Returning without super.okPressed keeps the dialog open so the input can be corrected.
    if (uri.isEmpty())
    {
      return;
    }
    super.okPressed();
    new ProductInstaller(getShell()).install(uri.get());
  }

  private static Optional<URI> toURI(String path)
  {
    File file = new File(path);
    // An existing file wins over URI parsing, so a Windows path like C:\dev\x\product.json becomes
    // a file URI instead of failing on its backslashes.
    if (file.exists())
    {
      return Optional.of(file.toURI());
    }
    try
    {
      URI uri = URI.create(path);
      // A relative name such as product.json that is not an existing file parses without a scheme
      // and is rejected.
      if (uri.getScheme() == null)
      {
        return Optional.empty();
      }
      return Optional.of(uri);
    }
    catch (IllegalArgumentException ex)
    {
      // Syntax errors from URI.create, for example spaces or backslashes, also give an empty
      // result.
      return Optional.empty();
    }
  }

}
