/*
 * Provides the form section for editing one REST client. It can show a read-only UUID, the name,
 * an icon chooser, a description, the URI and an OpenAPI generate button. Each editable field is a
 * binding whose getter and setter lambdas read the restClientConfig field on every call, so
 * selectionChanged only has to swap that field and call refresh to rebind every widget. Whether
 * the UUID, name, icon and description widgets exist depends on a constructor flag, which is why
 * refresh checks each one for null. The generate button appears only with that flag on an editable
 * model, and setGenerator attaches the action to it.
 */
package ch.veltavan.ivy.rest.client.ui.internal.editor;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.decorator.DecoratorFactory;
import ch.veltavan.ivy.designer.ui.editor.AbstractSection;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.designer.ui.editor.binding.DecoratorBinding;
import ch.veltavan.ivy.designer.ui.editor.binding.TextBinding;
import ch.veltavan.ivy.guiComponents.swt.dialogs.ImageSelectionDialog;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.swt.icons.IconFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class RestClientSection extends AbstractSection {
  /**
   * Used as the text limit of the name field.
   */
  public static final int MAX_LENGTH_NAME = 200;
  private IRestClientConfig restClientConfig;
  private TextBinding nameTextBinding;
  private TextBinding descriptionTextBinding;
  private TextBinding uriTextBinding;
  private DecoratorBinding iconBinding;

  private StyledText uuidText;
  private Button generateButton;
  Composite iconWrapper;
  Label descLabel;

  /**
   * With showUuidAndName false, only the URI field is built, so the tab list holds just that
   * control.
   */
  RestClientSection(Composite parent, IModifyable modifyable, Project project, boolean showUuidAndName) {
    super(parent, "REST Client", 4);
    List<Control> tabControls = new ArrayList<>();
    if (showUuidAndName) {
      createUUID();
      createName(modifyable);
      iconWrapper = createIcon(modifyable, project);
      descLabel = formToolkit.createLabel(panel, "Description:");
      descLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_BEGINNING));
      createDescription(modifyable);
      tabControls.add(uuidText);
      tabControls.add(nameTextBinding.getControl());
      tabControls.add(descriptionTextBinding.getControl());
    }
    createUri(modifyable);
    tabControls.add(uriTextBinding.getControl());
    // The generate button is left out for immutable models, so setGenerator then returns without
    // doing anything.
    if (showUuidAndName && !modifyable.isImmutable()) {
      createGenerate();
      tabControls.add(generateButton);
    }
    // Sets the tab order explicitly to the order collected above. The icon wrapper is not in it.
    panel.setTabList(tabControls.toArray(new Control[tabControls.size()]));
  }

  private Composite createIcon(IModifyable modifyable, Project project) {
    Composite wrapper = new Composite(panel, SWT.NONE);
    GridData gridData = new GridData();
    gridData.horizontalSpan = 2;
    wrapper.setLayoutData(gridData);
    final GridLayout layout = new GridLayout(2, false);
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
    reset.setImage((Image) IconFactory.get(actionBar.getDisplay()).getUndo16());
    reset.setToolTipText("Reset");
    Image standardImage = (Image) IconFactory.get().getIvyWebServiceRest(Size.SIZE_24);
    // standardImage is the 24-pixel default REST icon given to the binding, along with getIcon and
    // setIcon, which read and write the icon URI of the current config.
    iconBinding = new DecoratorBinding(icon, modifyable, project,
            standardImage,
            this::getIcon,
            this::setIcon);
    // chooseIcon and resetIcon supply the new icon URI when the icon or the reset tool item is
    // pressed.
    iconBinding.addButtonAction(icon, this::chooseIcon);
    iconBinding.addButtonAction(reset, this::resetIcon);
    return wrapper;
  }

  private void createUUID() {
    formToolkit.createLabel(panel, "UUID:");

    uuidText = new StyledText(panel, SWT.READ_ONLY);
    GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
    // The read-only UUID text spans three cells beside its label.
    gridData.horizontalSpan = 3;
    uuidText.setLayoutData(gridData);
    uuidText.setToolTipText("Unique universal identifier of the REST Client.");
  }

  private void createName(IModifyable modifyable) {
    Text nameText = createLabelAndText("Name:");
    GridData grid = (GridData) nameText.getLayoutData();
    // Narrowed to a single cell so that the two-cell icon wrapper built next can follow on the
    // same row.
    grid.horizontalSpan = 1;
    grid.horizontalAlignment = GridData.FILL;
    nameText.setToolTipText("Name of the REST Client.");
    nameTextBinding = new TextBinding(nameText, modifyable,
            ()-> restClientConfig.getName(),
            name -> restClientConfig.setName(name));
    nameText.setTextLimit(MAX_LENGTH_NAME);
  }

  private void createDescription(IModifyable modifyable) {
    Text descriptionText = createMultiLineText();
    descriptionText.setToolTipText("Provide a description for the REST client.");
    descriptionTextBinding = new TextBinding(descriptionText, modifyable,
            () -> restClientConfig.getDescription(),
            description -> restClientConfig.setDescription(description));
  }

  private void createGenerate() {
    formToolkit.createLabel(panel, "OpenAPI:");
    generateButton = formToolkit.createButton(panel, "Generate REST classes", SWT.PUSH);
    generateButton.setToolTipText("Push to generate the REST classes needed to call the service.");
  }

  private void createUri(IModifyable modifyable) {
    Text uriText = createLabelAndText("URI:");
    uriText.setToolTipText("URI to a REST service.");
    uriTextBinding = new TextBinding(uriText, modifyable,
            ()-> restClientConfig.getUri(),
            uri -> restClientConfig.setUri(uri));
  }

  /**
   * This is the only place the shown code assigns restClientConfig, so it must run before refresh.
   * Otherwise the URI binding and the UUID text would read from null.
   */
  void selectionChanged(IRestClientConfig selectedRestClientConfig) {
    restClientConfig = selectedRestClientConfig;
    refresh();
  }

  void refresh() {
    if (iconBinding != null) {
      iconBinding.refresh();
    }
    if (uuidText != null) {
      // Widgets that were not created for this layout stay null and are skipped. The URI binding
      // always exists, so it is refreshed without a check.
      uuidText.setText(restClientConfig.getId().toString());
    }
    if (nameTextBinding != null) {
      nameTextBinding.refresh();
    }
    if (descriptionTextBinding != null) {
      descriptionTextBinding.refresh();
    }
    uriTextBinding.refresh();
  }

  public void setGenerator(Runnable generator) {
    if (generateButton == null) {
      return;
    }
    // The button is disabled while the generator runs and enabled again in finally, even if the
    // generator throws.
    generateButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        generateButton.setEnabled(false);
        try {
          generator.run();
        } finally {
          generateButton.setEnabled(true);
        }
      }
    });
  }

  private URI chooseIcon() {
    IFile imageFile = ImageSelectionDialog.selectImage(section.getShell(), iconBinding.project());
    if (imageFile == null) {
      // A cancelled dialog (null file) returns the config's current icon, which leaves the icon
      // unchanged.
      return restClientConfig.getIcon();
    }
    // Turns the selected workspace image file into the URI stored as the icon.
    return DecoratorFactory.create(imageFile);
  }

  private URI resetIcon() {
    // null means no custom icon; the tree label provider then shows the default REST icon.
    return null;
  }

  private URI getIcon() {
    return restClientConfig.getIcon();
  }

  private void setIcon(URI iconUri) {
    restClientConfig.setIcon(iconUri);
  }
}
