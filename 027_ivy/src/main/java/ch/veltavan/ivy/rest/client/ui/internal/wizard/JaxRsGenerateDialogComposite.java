/*
 * Lays out the generator form in a three-column grid. The rows are a schema URI field with a
 * file-picker button, a namespace field, a collapsible options section holding the resolve-fully
 * checkbox, a help link and an OData hint link. The widgets are public final fields, so the owning
 * page can read them and attach its listeners. The picker writes the chosen file into the schema
 * field as a file URI. The hint link opens an external converter site only when its own anchor is
 * clicked, and main shows the composite alone in a test shell.
 */
package ch.veltavan.ivy.rest.client.ui.internal.wizard;

import ch.veltavan.icons.Size;
import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.util.shell.Shell;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class JaxRsGenerateDialogComposite extends Composite
{
  public final Text schemaInput;
  public final Text namespaceInput;
  public final Button resolveFully;
  public final Link helpLink;
  public final Link odataHint;
  
  public JaxRsGenerateDialogComposite(Composite parent)
  {
    super(parent, SWT.NONE);

    // layout
    GridLayout layout = new GridLayout(3, false);
    this.setLayout(layout);

    GridData fillAll = new GridData(SWT.FILL, SWT.FILL, true, true);
    this.setLayoutData(fillAll);

    // components
    {
      Label schemaLabel = new Label(this, SWT.NONE);
      schemaLabel.setText("Schema URI");

      schemaInput = new Text(this, SWT.BORDER);
      GridData hGrabFill = new GridData(SWT.FILL, SWT.CENTER, true, false);
      schemaInput.setLayoutData(hGrabFill);

      ToolBar actions = new ToolBar(this, SWT.NONE);
      ToolItem pickFile = new ToolItem(actions, SWT.NONE);
      Image folderOpen = (Image) IconFactory.get(this).getFolderOpen(Size.SIZE_16);
      pickFile.setImage(folderOpen);
      pickFile.setToolTipText("Pick a local OpenAPI schema");
      pickFile.addSelectionListener(SelectionAdapter.onWidgetSelected(evt -> 
      {
        // A cancelled picker yields an empty Optional and leaves the field untouched. A chosen
        // path becomes a file: URI, so the text parses with a scheme. setText fires the field's
        // modify listeners as if the user had typed.
        selectLocal().ifPresent(path -> schemaInput.setText(path.toUri().toString()));
      }));

      Label namespaceLabel = new Label(this, SWT.NONE);
      namespaceLabel.setText("Namespace");

      namespaceInput = new Text(this, SWT.BORDER);
      GridData hSpan2 = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
      namespaceInput.setLayoutData(hSpan2);

      // options
      ExpandableComposite opts = new ExpandableComposite(this, SWT.NONE);
      // Spans all three columns so the options section runs the full width.
      opts.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
      opts.setText("Options");
      Composite innerOpts = new Composite(opts, SWT.NONE);
      innerOpts.setLayout(new FillLayout());
      resolveFully = new Button(innerOpts, SWT.CHECK);
      resolveFully.setText("Resolve Fully: generate types for generic 'allOf', 'anyOf' references");
      resolveFully.setToolTipText(
              "This may helps to build a valid client, if the generator fails with compilation errors using the default options");

      // setClient makes innerOpts the content that is shown or hidden when the section expands or
      // collapses.
      opts.setClient(innerOpts);

      helpLink = new Link(this, SWT.NONE);
      helpLink.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

      odataHint = new Link(this, SWT.NONE);
      // Spans three columns and two rows at the bottom of the grid.
      odataHint.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 3, 2));
      // Sets the initial hint text; the same method restores it after other code replaces the
      // text.
      resetODataHint();
      // Other listeners may sit on the same link, and each one filters on the clicked anchor's
      // href, which arrives in event.text.
      odataHint.addSelectionListener(SelectionListener.widgetSelectedAdapter(this::openODataConverterSite));
    }
  }

  public void resetODataHint()
  {
    // The href is an identifier compared in openODataConverterSite, not an address that gets
    // resolved.
    odataHint.setText("<a href=\""+ODATA_LINK+"\">Having an OData service? Convert your OData specification here.</a>");
  }
  
  public static final String ODATA_LINK = "odata";
  private void openODataConverterSite(SelectionEvent event)
  {
    // Clicks on other anchors of this link, such as a download anchor, are ignored here.
    if (!ODATA_LINK.equals(event.text))
    {
      return;
    }
    try
    {
      Shell.open("http://odata-converter.example");
    }
    catch (IOException ex)
    {
	  // Wrapped unchecked because a selection listener cannot throw a checked IOException.
	  throw new RuntimeException(ex);
	}
  }

  private Optional<Path> selectLocal()
  {
    FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
    dialog.setText("Local OpenAPI");
    dialog.setFilterExtensions(new String[]
    { "*.json", "*.yaml", "*.xml" });
    // FileDialog.open returns null on cancel, and that maps to an empty Optional.
    return Optional.ofNullable(dialog.open()).map(Path::of);
  }

  public static void main(String[] args)
  {
    // Runs the composite alone in a test shell, without a page or dialog around it.
    RootTestShell.run(JaxRsGenerateDialogComposite::new);
  }
}
