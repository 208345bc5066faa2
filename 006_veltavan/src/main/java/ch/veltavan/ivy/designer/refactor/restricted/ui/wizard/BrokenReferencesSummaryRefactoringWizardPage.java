/*
 * A refactoring wizard page that lists, in a table, the broken references reported by an
 * IBrokenReferencesSupport. createControl builds the label and the table viewer. Each time the
 * page is shown, setVisible runs a fresh search and gives the sorted result to the viewer.
 * Double-clicking an entry opens its file in an editor. Broken references do not block the wizard;
 * the page is marked incomplete only when the search throws.
 */
package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.icons.IconFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Wizard page which notifies about broken references.
 */
public class BrokenReferencesSummaryRefactoringWizardPage extends UserInputWizardPage
{
  private static final Logger LOGGER = Logger.getPackageLogger(BrokenReferencesSummaryRefactoringWizardPage.class);

  public final static String PAGE_ID = "refactor.wizard.page.broken.references";

  /**
   * Created in createControl; setVisible and openBrokenReferenceInEditor both use it, so they
   * depend on createControl having run first.
   */
  private TableViewer warningViewer;
  private final IBrokenReferencesSupport brokenReferencesSupport;

  public BrokenReferencesSummaryRefactoringWizardPage(IBrokenReferencesSupport brokenReferencesSupport)
  {
    super(PAGE_ID);
    setTitle(brokenReferencesSupport.getWizardPageTitle(PAGE_ID));
    this.brokenReferencesSupport = brokenReferencesSupport;
  }

  @Override
  public void createControl(Composite parent)
  {
    Composite control = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    control.setLayout(layout);

    Label rdProjectLabel = new Label(control, SWT.NONE);
    rdProjectLabel.setText("&Broken References:");

    Table warningTable = new Table(control, SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
    GridData griddata = new GridData(GridData.FILL_BOTH);
    warningTable.setLayoutData(griddata);
    warningViewer = new TableViewer(warningTable);
    warningViewer.setContentProvider(new ArrayContentProvider());
    // The text comes from LabelProvider's default, which is the element's toString. Only real
    // references get the icon, so the placeholder string appears without one.
    warningViewer.setLabelProvider(new LabelProvider()
    {
      @Override
      public Image getImage(Object element)
      {
        if (element instanceof IBrokenReference)
        {
          return IconFactory.get().getLinkDelete(Size.SIZE_16);
        }
        return null;
      }
    });
    
    warningViewer.addDoubleClickListener(event -> {
          openBrokenReferenceInEditor();
    });

    setControl(control);
    warningTable.setFocus();
    // The page starts out complete; setVisible may later mark it incomplete.
    setPageComplete(true);
    parent.addHelpListener(e -> DesignerHelp.refactoringWizards());
  }

  protected void openBrokenReferenceInEditor()
  {
    IStructuredSelection selection = (IStructuredSelection) warningViewer.getSelection();

    // The instanceof test skips an empty selection and the placeholder string, and only references
    // that have a file can be opened.
    if (selection.getFirstElement() instanceof IBrokenReference)
    {
      IBrokenReference brokenReference = (IBrokenReference) selection.getFirstElement();
      if (brokenReference != null && brokenReference.getFileToOpen() != null)
      {
        try
        {
          IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                  brokenReference.getFileToOpen());
        }
        catch (CoreException ex)
        {
          // A failure to open the editor is shown in a dialog instead of being rethrown.
          ErrorDialog.openError(warningViewer.getTable().getShell(), 
                  "Error opening file",
                  "Could not open file " + brokenReference.getFileToOpen().getFullPath().toString(), 
                  ex.getStatus());
        }
      }
    }
  }

  @Override
  public void setVisible(boolean visible)
  {
    if (visible)
    {
      try
      {
        // The search runs again each time the page becomes visible, so the list reflects the
        // current refactoring input.
        Set<IBrokenReference> brokenReferences = brokenReferencesSupport.searchBrokenReferences();
        setMessage(brokenReferencesSupport.getWizardPageOkMessage(PAGE_ID));
        if(brokenReferences == null || brokenReferences.isEmpty())
        {
          // A one-item placeholder list tells the user that nothing was found, instead of leaving
          // the table empty.
          List<String> noBrokenReferenceInput = new ArrayList<>();
          noBrokenReferenceInput.add("<No broken references>");
          warningViewer.setInput(noBrokenReferenceInput);
          setPageComplete(true);
        }
        else
        {
          // Copying into a TreeSet sorts the entries by IBrokenReference.compareTo and drops any
          // entries that compare as equal.
          brokenReferences = new TreeSet<>(brokenReferences);
          warningViewer.setInput(brokenReferences);
          setPageComplete(true);
        }
      }
      catch(Exception ex)
      {
        // Any failure is logged and shown as the page message, and the page is marked incomplete
        // so the user cannot continue.
        LOGGER.error(ex.getLocalizedMessage(), ex);
        setMessage(ex.getLocalizedMessage());
        setPageComplete(false);
      }
    }
    // The table input is set before the superclass shows the page.
    super.setVisible(visible);
  }
}
