/*
 * Builds the details side of the REST client editor for one selected client: a titled root section
 * whose two-column panel stacks the client, authentication, features and properties sections, each
 * spanning both columns. A selection from the form part is unwrapped to an IRestClientConfig,
 * remembered, and passed to all four sections in turn; refresh fans out the same way. When
 * showUuidAndName is set, the client section also gets a callback that starts JAX-RS client
 * generation for the remembered client, if the editor can be modified.
 */
package ch.veltavan.ivy.rest.client.ui.internal.editor;

import ch.veltavan.ivy.designer.webserviceui.restricted.generator.JaxRsClientGeneratorStarter;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.layout.GridSize;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Class to render and edit a single REST client configuration.
 */
@SuppressWarnings("restriction")
public class RestClientConfigDetailsPage extends AbstractDetailsPage {

  private static final Logger LOGGER = Logger.getPackageLogger(RestClientConfigDetailsPage.class);

  private Section rootSection;
  private Composite panel;
  private RestClientSection restClientSection;
  private AuthenticationSection authenticationSection;
  private FeaturesSection featuresSection;
  private PropertiesSection propertiesSection;
  /**
   * Passed on to RestClientSection and also decides whether it receives the generator callback.
   */
  private final boolean showUuidAndName;
  /**
   * Last client passed to selectionChanged; it is the target of class generation.
   */
  private IRestClientConfig selectedRestClient;

  public RestClientConfigDetailsPage(RestClientEditor editor, boolean showUuidAndName) {
    super(editor);
    this.showUuidAndName = showUuidAndName;
  }

  @Override
  public void createContents(Composite parent) {
    // The parent gets a horizontal FillLayout with a 2-pixel side margin and no top or bottom
    // margin, so the root section fills it.
    FillLayout fillLayout = new FillLayout();
    fillLayout.marginHeight = 0;
    fillLayout.type = SWT.HORIZONTAL;
    fillLayout.marginWidth = 2;

    createRootSection(parent);

    parent.setLayout(fillLayout);
  }

  private void createRootSection(Composite parent) {
    // Border style is reset before the toolkit creates the section and panel.
    getFormToolkit().setBorderStyle(SWT.NONE);
    rootSection = getFormToolkit().createSection(parent, Section.EXPANDED | Section.TITLE_BAR);
    rootSection.setText("REST Client");
    createPanel();
    rootSection.setClient(panel);
    getFormToolkit().paintBordersFor(panel);
  }

  private void createPanel() {
    panel = getFormToolkit().createComposite(rootSection);
    GridLayout layout = new GridLayout(2, false);
    layout.horizontalSpacing = 0;
    layout.marginWidth = 0;
    panel.setLayout(layout);

    restClientSection = new RestClientSection(panel, getEditor(), getEditor().getIIvyProject().project(), showUuidAndName);
    restClientSection.setLayoutData(fillHorizontal(2));
    if (showUuidAndName) {
      restClientSection.setGenerator(this::generateRestClasses);
    }
    authenticationSection = new AuthenticationSection(panel, getEditor());
    authenticationSection.setLayoutData(fillHorizontal(2));
    featuresSection = new FeaturesSection(panel, getEditor(), getEditor().getIIvyProject().getProject());
    featuresSection.setLayoutData(fillHorizontal(2));
    propertiesSection = new PropertiesSection(panel, getEditor());
    propertiesSection.setLayoutData(fillHorizontal(2));

    // Pairs controls across sections with GridSize.sync; the iconWrapper null check skips the
    // pairs needing the client section's icon wrapper when it was not created.
    GridSize.sync(propertiesSection.passwordButton, featuresSection.addButton);
    if (restClientSection.iconWrapper != null) {
      GridSize.sync(propertiesSection.passwordButton, restClientSection.iconWrapper);
      GridSize.sync(restClientSection.descLabel, authenticationSection.typeLabel);
    }
    
    // The panel starts at the left edge, takes no extra width, and fills the available height.
    GridData gridDataOfGeneral = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
    panel.setLayoutData(gridDataOfGeneral);

    getFormToolkit().paintBordersFor(panel);

  }

  /**
   * Fills both directions inside its cells and spans the given column count; every section here
   * uses 2, the full panel width.
   */
  private static GridData fillHorizontal(int horizontalSpan) {
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.verticalAlignment = SWT.FILL;
    gd.horizontalSpan = horizontalSpan;
    return gd;
  }

  private void generateRestClasses() {
    LOGGER.debug("Generating REST wrapper classes.");
  
    // Generation is skipped when the editor reports it cannot be modified.
    if (!getEditor().canModify()) {
      return;
    }

    JaxRsClientGeneratorStarter.generateClient(getEditor().getEditorSite().getShell(), selectedRestClient);
    LOGGER.debug("REST wrapper class generation has been finished.");
  }

  @Override
  public void selectionChanged(IFormPart part, ISelection selection) {
    // Expects a structured selection whose first element is an IRestClientConfig.
    Object elementToShow = ((IStructuredSelection) selection).getFirstElement();
    IRestClientConfig restClient = (IRestClientConfig) elementToShow;

    selectionChanged(restClient);
  }

  /**
   * Stores the client first so generation uses it, then updates the sections in layout order.
   */
  void selectionChanged(IRestClientConfig selectedRestClientConfig) {
    this.selectedRestClient = selectedRestClientConfig;

    restClientSection.selectionChanged(selectedRestClientConfig);
    authenticationSection.selectionChanged(selectedRestClientConfig);
    featuresSection.selectionChanged(selectedRestClientConfig);
    propertiesSection.selectionChanged(selectedRestClientConfig);
  }

  @Override
  public void refresh() {
    restClientSection.refresh();
    authenticationSection.refresh();
    featuresSection.refresh();
    propertiesSection.refresh();
  }
}
