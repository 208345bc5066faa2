/*
 * Builds the detail form for one selected web service configuration: a titled root section holding
 * five stacked subsections in a one-column grid. Those are the service, authentication, features,
 * properties and port details sections. A selection from the master part reaches selectionChanged,
 * which stores the config and passes it, its service info or its ports to each subsection. refresh
 * reaches all five the same way. The service section's generate action runs the client generator
 * for the stored config and marks the config as generated on success.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted;

import ch.veltavan.ivy.designer.webserviceui.restricted.generator.WebServiceClientGeneratorStarter;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.Section;

public class WebServiceConfigDetailsPage extends AbstractDetailsPage {

  private WebServiceSection webServiceSection;
  private AuthenticationSection authenticationSection;
  private PropertiesSection propertiesSection;
  private FeaturesSection featuresSection;
  private PortDetailsSection portDetailsSection;
  private IWebServiceConfig webServiceConfiguration;

  /**
   * Creates a new details page for an {@link IWebServiceConfig}.
   */
  public WebServiceConfigDetailsPage(WebServiceEditor editor) {
    super(editor);
  }

  @Override
  public void createContents(Composite parent) {
    FillLayout fillLayout = new FillLayout();
    fillLayout.marginHeight = 5;
    fillLayout.type = SWT.HORIZONTAL;
    fillLayout.marginWidth = 5;
    createRootSection(parent);
    // The fill layout gives the root section a 5-pixel margin on every side.
    parent.setLayout(fillLayout);
  }

  private void createRootSection(Composite parent) {
    // Set before the section and panel are created, so those widgets are built with no border
    // style.
    getFormToolkit().setBorderStyle(SWT.NULL);
    Section rootSection = getFormToolkit().createSection(parent, Section.TITLE_BAR | Section.EXPANDED);
    rootSection.setText("Web Service Client");
    Composite panel = createPanel(rootSection);
    rootSection.setClient(panel);
    getFormToolkit().paintBordersFor(panel);
  }

  private Composite createPanel(Composite parent) {
    Composite wrapper = getFormToolkit().createComposite(parent);
    // The panel and the returned wrapper are the same composite.
    Composite panel = wrapper;
    GridLayout layout = new GridLayout(1, false);
    panel.setLayout(layout);

    webServiceSection = new WebServiceSection(panel, getEditor(), getEditor().project());
    webServiceSection.setLayoutData(fillHorizontal());
    // The service section calls back into this page to run client generation for the currently
    // stored config.
    webServiceSection.setGenerator(this::generateWebServiceClasses);

    authenticationSection = new AuthenticationSection(panel, getEditor());
    authenticationSection.setLayoutData(fillHorizontal());

    featuresSection = new FeaturesSection(panel, getEditor());
    featuresSection.setLayoutData(fillHorizontal());

    propertiesSection = new PropertiesSection(panel, getEditor());
    propertiesSection.setLayoutData(fillHorizontal());

    portDetailsSection = new PortDetailsSection(panel, getEditor());
    // Port details start collapsed, unlike the other sections.
    portDetailsSection.setExpanded(false);
    portDetailsSection.setLayoutData(fillHorizontal());

    GridData gridDataOfGeneral = new GridData(SWT.FILL, SWT.FILL, false, true);
    panel.setLayoutData(gridDataOfGeneral);
    getFormToolkit().paintBordersFor(panel);

    return wrapper;
  }

  private GridData fillHorizontal() {
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    // Fills horizontally and grabs horizontal space; vertical fill lets a section use its full row
    // height.
    gd.verticalAlignment = SWT.FILL;
    return gd;
  }

  private void generateWebServiceClasses() {
    WebServiceEditor editor = getEditor();
    // Generation is skipped when the editor does not allow changes.
    if (!editor.canModify()) {
      return;
    }
    // Uses the config stored by the latest selectionChanged, so a selection must have arrived
    // before the generator is triggered.
    boolean result = WebServiceClientGeneratorStarter
            .startGeneration(editor.project(),
                    editor.getEditorSite().getShell(),
                    webServiceConfiguration.getConfig(),
                    webServiceConfiguration.getWebServiceInfo().getLibrary());
    // The config is marked as generated only when the starter reports success; a failed or
    // cancelled run leaves it unchanged.
    if (result) {
      webServiceConfiguration.clientGenerated();
    }
  }

  @Override
  public void selectionChanged(IFormPart part, ISelection selection) {
    // Assumes a structured selection whose first element is an IWebServiceConfig; the cast fails
    // for anything else.
    Object elementToShow = ((IStructuredSelection) selection).getFirstElement();
    webServiceConfiguration = (IWebServiceConfig) elementToShow;
    selectionChanged(webServiceConfiguration);
  }

  /**
   * Forwards in a fixed order to all five sections; the properties section gets both the config
   * and its service info.
   */
  void selectionChanged(IWebServiceConfig webServiceConfig) {
    webServiceConfiguration = webServiceConfig;
    webServiceSection.selectionChanged(webServiceConfig.getWebServiceInfo());
    authenticationSection.selectionChanged(webServiceConfig.getWebServiceInfo(), webServiceConfig);
    featuresSection.selectionChanged(webServiceConfig.getWebServiceInfo(), webServiceConfig);
    propertiesSection.selectionChanged(webServiceConfig, webServiceConfig.getWebServiceInfo());
    portDetailsSection.portsChanged(webServiceConfig.getPorts());
  }

  @Override
  public void refresh() {
    webServiceSection.refresh();
    authenticationSection.refresh();
    featuresSection.refresh();
    propertiesSection.refresh();
    portDetailsSection.refresh();
  }
}
