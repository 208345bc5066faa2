/*
 * Details section for one web service client's info: name, icon, description, WSDL URL, library
 * choice and a generate button. Each binding reads and writes through lambdas on the
 * webServiceInfo field. So selectionChanged must set that field before any refresh or edit reaches
 * a binding, and refresh re-reads every field. The generate action is supplied later through
 * setGenerator. Selecting a library radio shows a warning when the info reports a changed library.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.decorator.DecoratorFactory;
import ch.veltavan.ivy.designer.ui.editor.AbstractSection;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.designer.ui.editor.binding.DecoratorBinding;
import ch.veltavan.ivy.designer.ui.editor.binding.RadioGroupBinding;
import ch.veltavan.ivy.designer.ui.editor.binding.TextBinding;
import ch.veltavan.ivy.guiComponents.swt.dialogs.ImageSelectionDialog;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceInfo;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibrary;
import ch.veltavan.ivy.webservice.exec.WebServiceCallLibraryRegistry;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.swt.icons.IconFactory;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class WebServiceSection extends AbstractSection
{
  /**
   * Applied as the name field's text limit; the add-client validator in the master block also uses
   * 200.
   */
  public static final int MAX_LENGTH_NAME = 200;

  private Button generateButton;
  private IWebServiceInfo webServiceInfo;
  private TextBinding nameTextBinding;
  private DecoratorBinding iconBinding;
  private TextBinding descriptionTextBinding;
  private TextBinding wsdlUrlTextBinding;
  private RadioGroupBinding<String> libraryRadioGroupBinding;

  public WebServiceSection(Composite parent, IModifyable modifyable, Project project)
  {
    // The panel grid has 4 columns. Row layout: Name label, name text (span 1) and the icon
    // wrapper (span 2) fill 4. The Library label plus its group (span 3) fill 4. The generate
    // button spans all 4.
    super(parent, "Web Service Client", 4);
    createName(modifyable);
    createIcon(modifyable, project);
    createDescription(modifyable);
    createWsdlUrl(modifyable);
    createLibrary(modifyable);
    createGenerate();
    panel.setTabList(new Control[] {nameTextBinding.getControl(), descriptionTextBinding.getControl(), wsdlUrlTextBinding.getControl(), libraryRadioGroupBinding.getControl(), generateButton});
  }

  private void createName(IModifyable modifyable)
  {
    Text nameText = createLabelAndText("Name:");
    GridData grid = (GridData)nameText.getLayoutData();
    // Span is reduced to 1 so that label (1) + text (1) + icon wrapper (2) make exactly the 4
    // columns of one row.
    grid.horizontalSpan = 1;
    nameText.setToolTipText("Name of the Web Service Client.");
    this.nameTextBinding = new TextBinding(nameText, modifyable, ()->webServiceInfo.getName(), name -> webServiceInfo.setName(name));
    nameText.setTextLimit(MAX_LENGTH_NAME);
  }

  private Composite createIcon(IModifyable modifyable, Project project) {
    // The icon label and toolbar sit in their own 2-column wrapper, which takes 2 columns of the
    // panel grid.
    Composite wrapper = new Composite(panel, 0);
    GridData gridData = new GridData();
    gridData.horizontalSpan = 2;
    wrapper.setLayoutData(gridData);
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    layout.marginLeft = 5;
    layout.marginHeight = 0;
    wrapper.setLayout(layout);

    Label label = new Label(wrapper, 0);
    label.setText("Icon:");

    ToolBar actionBar = new ToolBar(wrapper, SWT.HORIZONTAL);

    ToolItem icon = new ToolItem(actionBar, 0);
    icon.setToolTipText("Choose an icon");

    ToolItem reset = new ToolItem(actionBar, 0);
    reset.setImage(IconFactory.get(actionBar.getDisplay()).getUndo16());
    reset.setToolTipText("Reset");

    // A 24-pixel web service icon, passed to the binding as its standard image.
    Image standardImage = IconFactory.get().getIvyWebService(Size.SIZE_24);

    // The binding reads and writes the icon through getIcon and setIcon, which go to the current
    // webServiceInfo.
    this.iconBinding = new DecoratorBinding(icon, modifyable, project, standardImage,
            this::getIcon, this::setIcon);
    iconBinding.addButtonAction(icon, this::chooseIcon);
    iconBinding.addButtonAction(reset, this::resetIcon);

    return wrapper;
  }

  private void createDescription(IModifyable modifyable)
  {
    Text descriptionText = createLabelAndMultiLineText("Description:");
    descriptionText.setToolTipText("Description of the Web Service Client.");
    this.descriptionTextBinding = new TextBinding(descriptionText, modifyable, ()->webServiceInfo.getDescription(), description -> webServiceInfo.setDescription(description));
  }

  private void createWsdlUrl(IModifyable modifyable)
  {
    Text wsdlUrlText = createLabelAndText("WSDL URL:");
    wsdlUrlText.setToolTipText("URL to a webservice definition language (WSDL) file that defines the interface of the webservice.");
    this.wsdlUrlTextBinding = new TextBinding(wsdlUrlText, modifyable, ()->webServiceInfo.getWsdlUrl(), wsdlUrl -> webServiceInfo.setWsdlUrl(wsdlUrl));
  }

  private void createLibrary(IModifyable modifyable)
  {
    formToolkit.createLabel(panel, "Library:");
    Composite libraryGroup = formToolkit.createComposite(panel);
    libraryGroup.setLayout(new RowLayout());
    // Adds one radio per registered library. Each radio's data is the library identifier, the same
    // kind of value that getLibrary and setLibrary exchange with the binding.
    for(WebServiceCallLibrary library : WebServiceCallLibraryRegistry.getLibraries())
    {
      Button radio = formToolkit.createButton(libraryGroup, library.getName(), SWT.RADIO);
      radio.setToolTipText(library.getDescription() + " If changed then the webservice classes needs to be regenerated.");
      radio.setData(library.getIdentifier());
    }
    GridData gridData = new GridData();
    // Spans 3 columns because the Library label already takes the first of the 4.
    gridData.horizontalSpan = 3;
    libraryGroup.setLayoutData(gridData);
    libraryRadioGroupBinding = new RadioGroupBinding<>(libraryGroup, modifyable, ()->webServiceInfo.getLibrary(), libraryId -> webServiceInfo.setLibrary(libraryId));
    libraryRadioGroupBinding.addSelectionListener(new WarnUserToRegenerateClassesListener());
  }

  private void createGenerate()
  {
    generateButton = formToolkit.createButton(panel, "Generate WS classes", SWT.PUSH);
    generateButton.setToolTipText("Push to generate the web service classes needed to call the webservice.");
    GridData gridData = new GridData();
    gridData.horizontalSpan = 4;
    gridData.horizontalAlignment = GridData.END;
    generateButton.setLayoutData(gridData);
  }

  public Composite getPanel()
  {
    return this.panel;
  }

  /**
   * Each call adds another listener. The button stays disabled while the generator runs and is
   * re-enabled in finally, even if the generator throws.
   */
  public void setGenerator(Runnable generator)
  {
    generateButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        generateButton.setEnabled(false);
        try
        {
          generator.run();
        }
        finally
        {
          generateButton.setEnabled(true);
        }
      }
    });
  }

  /**
   * Warns that generated classes must be regenerated after the library changes.
   */
  private class WarnUserToRegenerateClassesListener extends SelectionAdapter
  {
    @Override
    public void widgetSelected(SelectionEvent e)
    {
      Button radio = (Button)e.getSource();
      // SWT radio groups fire selection events for both the deselected and the newly selected
      // button; only the selected one is handled.
      boolean selected = radio.getSelection();
      if (!selected)
      {
        return;
      }
      boolean libraryChange = webServiceInfo.isLibraryChanged();
      if (libraryChange)
      {
        // Deferred with asyncExec, so the dialog opens after the current radio event completes.
        // Focus moves to the generate button before the warning appears.
        panel.getDisplay().asyncExec( () ->
        {
          generateButton.setFocus();
          SwtCommonDialogs.openWarningDialog(panel.getShell(), "Regenerate Webservice Classes", "You have to regenerate the webservice classes if you change the library.\nOtherwise your change will be lost the next time you save.");
        });
      }
    }
  }

  /**
   * Must be called before refresh or any edit, since every binding dereferences webServiceInfo.
   */
  void selectionChanged(IWebServiceInfo selection)
  {
    this.webServiceInfo = selection;
    refresh();
  }

  /**
   * Re-reads every bound control from the current webServiceInfo; a null info would fail in the
   * binding getters.
   */
  void refresh()
  {
    nameTextBinding.refresh();
    iconBinding.refresh();
    descriptionTextBinding.refresh();
    wsdlUrlTextBinding.refresh();
    libraryRadioGroupBinding.refresh();
  }

  /**
   * If the dialog returns no file, the current icon is returned unchanged; otherwise a URI is
   * created from the chosen image file.
   */
  private URI chooseIcon()
  {
    IFile imageFile = ImageSelectionDialog.selectImage(section.getShell(), this.iconBinding.project());
    if (imageFile == null)
    {
      return webServiceInfo.getIcon();
    }

    return DecoratorFactory.create(imageFile);
  }

  /**
   * A null URI stands for no custom icon.
   */
  private URI resetIcon()
  {
    return null;
  }

  private URI getIcon()
  {
    return webServiceInfo.getIcon();
  }

  private void setIcon(URI iconUri)
  {
    webServiceInfo.setIcon(iconUri);
  }

}
