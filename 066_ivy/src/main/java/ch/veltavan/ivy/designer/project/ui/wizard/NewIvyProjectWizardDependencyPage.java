/*
 * Wizard page that lists the workspace's library configurations in a checkbox table and mirrors
 * the user's checks into the shared wizard state's required-library list. The table is filled
 * once, when createControl runs. Each check adds the element to the list, each uncheck removes it,
 * and both then clear the page message. stateToUi pushes the list back into the table, so it may
 * only run after createControl has created the viewer.
 */
package ch.veltavan.ivy.designer.project.ui.wizard;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.swt.icons.IconFactory;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

public class NewIvyProjectWizardDependencyPage  extends WizardPage
{
  public static final String PAGE_ID = "ivy.wizard.newproject.dependencies";

  private final NewIvyProjectWizardState fState;
  /**
   * Stays null until createControl runs.
   */
  private CheckboxTableViewer tableViewer;
  
  public NewIvyProjectWizardDependencyPage(NewIvyProjectWizardState state)
  {
    super(PAGE_ID);
    setTitle("Project Dependencies");
    setDescription("Select projects in the workspace that the new project requires.");
    fState = state;
  }
  
  @Override
  public void createControl(Composite parent)
  {
    Composite container = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout();
    container.setLayout(layout);
    layout.numColumns = 1;
    GridData gd;

    Label label = new Label(container, SWT.NULL);
    label.setText("&Required Projects (ID):");
    gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    label.setLayoutData(gd);

    Table table = new Table(container, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
    gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = true;
    gd.horizontalAlignment = GridData.FILL;
    gd.verticalAlignment = GridData.FILL;
    table.setLayoutData(gd);
    
    tableViewer = new CheckboxTableViewer(table);
    tableViewer.setContentProvider(new ArrayContentProvider());
    tableViewer.setLabelProvider(new LabelProvider() {
        @Override
        public String getText(Object element)
        {
          try
          {
            ILibraryConfiguration library = (ILibraryConfiguration) element;
            // Labels an entry as the project name followed by the library id in parentheses; for
            // example, name orders and id shop-orders give "orders (shop-orders)".
            return MessageFormat.format("{0} ({1})", library.project().name(), library.getId());
          }
          catch (PersistencyException ex)
          {
            // A label provider cannot throw checked exceptions, so a persistence failure while
            // reading the name or id is rethrown unchecked.
            throw new RuntimeException(ex);
          }
        }
        
        @Override
        public Image getImage(Object element)
        {
          return (Image)IconFactory.get(table.getDisplay()).getComponent(Size.SIZE_16);
        }
    });
    tableViewer.addCheckStateListener(event -> 
    {
      if (event.getChecked())
      {
        // The resource creator later turns each entry of this list into a required library
        // specification.
        fState.requiredLibraries.add((ILibraryConfiguration)event.getElement());
      }
      else
      {
        // List.remove uses equals and drops only the first matching entry.
        fState.requiredLibraries.remove(event.getElement());
      }
      handleInputChanged();
    });
    tableViewer.setInput(getLibraries());
    setControl(container);
  }

  private List<ILibraryConfiguration> getLibraries()
  {
    try
    {
      return ILibraryConfigurationManager.instance().getLibraryConfigurations();
    }
    catch (Exception ex)
    {
      // Any failure from the manager is wrapped unchecked, which aborts building the page control.
      throw new RuntimeException(ex);
    }
  }

  @Override
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    if (visible)
    {
      handleInputChanged();
    }
  }

  private void handleInputChanged()
  {
    // Only clears the message; this page sets no error and never changes page completeness.
    setMessage(null);
  }

  public void stateToUi()
  {
    tableViewer.setCheckedElements(fState.requiredLibraries.toArray(ILibraryConfiguration[]::new));
  }

}
