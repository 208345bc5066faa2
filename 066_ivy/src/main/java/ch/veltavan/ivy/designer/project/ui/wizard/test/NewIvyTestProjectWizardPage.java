/*
 * First page of the test project wizard, where the user picks the library under test from all
 * library configurations and checks testing flavours from the registry. Each testee change clears
 * the message, copies the selection into the shared state, validates and marks the page complete.
 * Checking a flavour replaces state.flavours with the currently checked elements. Nested label
 * providers show libraries with their id and version, and flavours with a shared icon.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.test;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.designer.project.ui.wizard.test.flavour.TestingFlavour;
import ch.veltavan.ivy.designer.project.ui.wizard.test.flavour.TestingFlavourRegistry;
import ch.veltavan.ivy.designer.ui.wizard.WizardPageValidator;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class NewIvyTestProjectWizardPage extends WizardPage
{
  public static final String PAGE_ID = "ivy.wizard.newproject.test";
  private final NewIvyTestProjectWizardState state;
  private ILibraryConfiguration addedTestee;
  public NewTestProjectPanel panel;

  public NewIvyTestProjectWizardPage(NewIvyTestProjectWizardState state)
  {
    super(PAGE_ID);
    setTitle(Advisor.instance().getProductName() + " Test Project");
    setDescription("Create a new "+Advisor.instance().getProductName()+" Test Project.");
    this.state = state;
  }

  @Override
  public void createControl(Composite parent)
  {
    parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
    panel = new NewTestProjectPanel(parent);
    // Every selection change goes through handleInputChanged, which keeps state in step with the
    // combo.
    panel.testee.addSelectionChangedListener(evt -> handleInputChanged());
    showAvailableProjects();
    panel.testee.setLabelProvider(new ProjectUnderTest());
    panel.testFlavours.setLabelProvider(new TestFlavourLabel());
    panel.testFlavours.setContentProvider(new ArrayContentProvider());
    panel.testFlavours.setInput(TestingFlavourRegistry.getFlavours());
    panel.testFlavours.addCheckStateListener(evt -> {
      // The list is rebuilt from all checked elements on each event, not updated one item at a
      // time.
      state.flavours = Arrays.stream(panel.testFlavours.getCheckedElements()).map(obj -> (TestingFlavour)obj).collect(Collectors.toList());
    });
    setControl(panel);
    // The page stays incomplete until a testee has been selected.
    setPageComplete(false);
  }

  private void showAvailableProjects()
  {
    try
    {
      panel.testee.setContentProvider(ArrayContentProvider.getInstance());
      var libManager = ILibraryConfigurationManager.instance();
      // If the configurations cannot be read, the combo gets no input and stays empty.
      panel.testee.setInput(libManager.getLibraryConfigurations());
    }
    catch (ResourceDataModelException ex)
    {
      // TODO: log ResourceDataModelException
    }
  }

  @Override
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    if (visible)
    {
      setMessage(null);
      panel.testee.getControl().forceFocus();
    }
  }

  private void handleInputChanged()
  {
    setMessage(null);
    setPageComplete(false);
    uiToState();
    validate();
  }

  private void validate()
  {
    WizardPageValidator.ValidationResult result = state.validate();
    result.displayOnWizardPage(this);
    // The page is marked complete after every validation, whatever the result shows.
    setPageComplete(true);
  }

  private void uiToState()
  {
    state.testee = (ILibraryConfiguration) EclipseSelectionUtil.getFirstElement(panel.testee.getSelection());
    if (state.testee != null)
    {
      var id = state.testee.getId();
      state.groupId = id.groupId();
      // For a testee with group com.acme, id orders and project name Orders, state gets projectId
      // orders-test, defaultNamespace com.acme.test and projectName OrdersTest.
      state.projectId = id.id()+"-test";
      state.defaultNamespace = state.groupId+".test";
      state.projectName = state.testee.project().name()+"Test";
      // addedTestee remembers the library this page added, so switching the testee replaces it
      // rather than piling up. A null selection leaves the derived fields and the libraries
      // unchanged.
      if (addedTestee != null)
      {
        state.requiredLibraries.remove(addedTestee);
      }
      state.requiredLibraries.add(state.testee);
      addedTestee = state.testee;
    }
  }

  private static class ProjectUnderTest extends LabelProvider
  {
    @Override
    public String getText(Object element)
    {
      if (element instanceof ILibraryConfiguration)
      {
        ILibraryConfiguration library = (ILibraryConfiguration) element;
        // Shows the project name, followed by the id and raw version in parentheses.
        return library.project().name()+" ("+library.getId()+":"+library.getVersion().getRaw()+")";
      }
      return null;
    }
  }

  private static class TestFlavourLabel extends LabelProvider
  {
    /**
     * Looked up once from the JDT JUnit bundle, and null if the icon cannot be found.
     */
    private static ImageDescriptor TEST_CASE_IMG = ResourceLocator.imageDescriptorFromBundle("org.eclipse.jdt.junit", "icons/full/etool16/new_testcase.png").orElse(null);
    private Image image;

    @Override
    public String getText(Object element)
    {
      if (element instanceof TestingFlavour)
      {
        return ((TestingFlavour)element).getName();
      }
      return null;
    }

    @Override
    public Image getImage(Object element)
    {
      // The image is created lazily once per provider, shared by every flavour row and released in
      // dispose.
      if (image == null)
      {
        image = TEST_CASE_IMG.createImage();
      }
      return image;
    }

    @Override
    public void dispose()
    {
      super.dispose();
      if (image != null)
      {
        image.dispose();
      }
    }
  }

}
