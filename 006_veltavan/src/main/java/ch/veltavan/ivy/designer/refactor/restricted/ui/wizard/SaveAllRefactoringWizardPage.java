/*
 * Shows a refactoring wizard page that lists every file whose open editor holds unsaved changes,
 * in any workbench window and page, and lets the user save them all. getDirtyFileEditorReferences
 * does the scan that the rest of the page uses. getDirtyFiles turns the editors it finds into
 * their files, and saveAll saves those editors and then scans again. Double-clicking a row opens
 * that file in an editor. The page starts out incomplete, and only saveAll can mark it complete,
 * once a new scan finds nothing left to save.
 */
package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.swt.icons.IconFactory;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class SaveAllRefactoringWizardPage extends UserInputWizardPage
{
  public static final String PAGE_ID = "refactor.wizard.page.saveall";
  /**
   * Filled in createControl and refreshed by saveAll, which only the Save button calls, so the
   * viewer always exists by then.
   */
  TableViewer dirtyResourcesTableViewer;

  public SaveAllRefactoringWizardPage(String title)
  {
    super(PAGE_ID);
    this.setTitle(title);
  }

  @Override
  public void createControl(Composite parent)
  {
    Composite control = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    control.setLayout(layout);

    Label rdProjectLabel = new Label(control, SWT.NONE);
    rdProjectLabel.setText("&Unsaved files:");

    Table projectTable = new Table(control, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
    GridData tableGd = new GridData(GridData.FILL_BOTH);
    projectTable.setLayoutData(tableGd);
    dirtyResourcesTableViewer = new TableViewer(projectTable);
    dirtyResourcesTableViewer.setContentProvider(new ArrayContentProvider());
    // The cast to IResource holds because the input only ever contains IFile objects; every row
    // gets the same generic document icon.
    dirtyResourcesTableViewer.setLabelProvider(new LabelProvider()
    {
      @Override
      public String getText(Object element)
      {
        return ((IResource) element).getName();
      }

      @Override
      public Image getImage(Object element)
      {
        return (Image) IconFactory.get().getDocument(Size.SIZE_16);
      }
    });
    // Only the first selected element is opened, and only when it is an IFile.
    dirtyResourcesTableViewer.addDoubleClickListener(event -> {
      if(event.getSelection() instanceof IStructuredSelection)
      {
        Object selection = ((IStructuredSelection) event.getSelection()).getFirstElement();
        if (selection instanceof IFile)
        {
          openDirtyResourceInEditor((IFile) selection);
        }
      }
    });

    // This list is built once, when the page is created; it changes only after Save all is
    // pressed.
    Set<IFile> dirtyFiles = getDirtyFiles();
    dirtyResourcesTableViewer.setInput(dirtyFiles);

    Button rdSaveButton = new Button(control, SWT.NONE);
    rdSaveButton.setText("&Save all");
    rdSaveButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        saveAll();
      }
    });

    setMessage("At least one file is open in an editor, which contains unsaved changes.\nPlease save these files first.");
    // Completion does not depend on the list being empty here: even with no dirty files the page
    // stays incomplete until saveAll runs.
    setPageComplete(false);

    projectTable.setFocus();

    // With exactly one dirty file that row is preselected; with none, or two or more, nothing is
    // selected.
    if (dirtyFiles.size() == 1)
    {
      dirtyResourcesTableViewer.setSelection(new StructuredSelection(dirtyFiles.iterator().next()));
    }

    parent.addHelpListener(ev -> DesignerHelp.refactoringWizards());

    setControl(control);
  }

  private Set<IFile> getDirtyFiles()
  {
    Set<IFile> dirtyFiles = new HashSet<>();

    Set<IEditorReference> references = getDirtyFileEditorReferences();
    for (IEditorReference edRef : references)
    {
      // A Set removes duplicates, so two dirty editors on the same file give one row; the IFile
      // cast holds because the scan keeps only editors whose input adapts to IFile.
      try
      {
        IResource editedResource = edRef.getEditorInput().getAdapter(IResource.class);
        dirtyFiles.add((IFile) editedResource);
      }
      catch (PartInitException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    return dirtyFiles;
  }

  private Set<IEditorReference> getDirtyFileEditorReferences()
  {
    IWorkbench workbench = PlatformUI.getWorkbench();
    Set<IEditorReference> dirtyEditors = new HashSet<>();

    // Without a workbench, the empty set is returned, which counts as nothing to save.
    if (workbench != null)
    {
      for (IWorkbenchWindow win : workbench.getWorkbenchWindows())
      {
        for (IWorkbenchPage page : win.getPages())
        {
          for (IEditorReference edRef : page.getEditorReferences())
          {
            // A dirty editor whose input does not adapt to an IFile is skipped, so it neither
            // appears in the list nor blocks completion; a failure to read the input is rethrown
            // unchecked.
            if (edRef.isDirty())
            {
              try
              {
                IResource editedResource = edRef.getEditorInput().getAdapter(IResource.class);
                if (editedResource instanceof IFile)
                {
                  dirtyEditors.add(edRef);
                }
              }
              catch (PartInitException ex)
              {
                throw new RuntimeException("Could not read editor input", ex);
              }
            }
          }
        }
      }

      return dirtyEditors;
    }
    return dirtyEditors;
  }

  /**
   * Runs a full new scan on each call; true as soon as one dirty file editor exists.
   */
  public boolean isDirtyFilesToSave()
  {
    if (getDirtyFileEditorReferences().size() != 0)
      return true;
    return false;
  }

  private void openDirtyResourceInEditor(IFile file)
  {
    try
    {
      // Opens the file in the active page of the active workbench window; on failure the error
      // dialog shows the file's full workspace path.
      IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
    }
    catch (CoreException ex)
    {
      ErrorDialog.openError(getControl().getShell(), "Error opening file", "Could not open file "
              + file.getFullPath().toString(), ex.getStatus());
    }
  }

  private void saveAll()
  {
    Set<IEditorReference> editorRefs = getDirtyFileEditorReferences();

    for (IEditorReference dirtyEditorRef : editorRefs)
    {
      // getEditor(false) does not restore an editor that has not been restored yet; such editors
      // return null, stay dirty, and keep the page incomplete after the rescan below.
      IEditorPart editor = dirtyEditorRef.getEditor(false);
      if (editor != null)
      {
        editor.doSave(null);
      }
    }

    // The table then shows whatever is still dirty, and the page is marked complete only when
    // nothing is left.
    Set<IFile> remainingDirtyFiles = getDirtyFiles();
    dirtyResourcesTableViewer.setInput(remainingDirtyFiles);
    setPageComplete(remainingDirtyFiles.isEmpty());
  }

  /**
   * Returning false means a finish request made while this page is showing is not accepted.
   */
  @Override
  protected boolean performFinish()
  {
    return false;
  }
}
