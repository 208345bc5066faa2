/*
 * Stand-in for the graphical (GLSP) process editor of the designer, whose code is not in the tree: a table of the
 * process's elements, not the real editor.
 */
package ch.veltavan.ivy.designer.process.ui.editor;

import ch.veltavan.ivy.designer.ide.process.ui.editor.IProcessEditor;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Stand-in for the graphical (GLSP) process editor "ch.veltavan.glsp.eclipse.editor", whose code is not in
 * the tree. It lists the elements of a process file (name and type, read through the process model) and is
 * the selection provider of its site: the inscription views that follow the process editor
 * (ProcessEditorListener, the window's selection service) get the selected element from it.
 */
public class StandInProcessEditor extends EditorPart implements IProcessEditor
{
  private IProcess process;
  private TableViewer viewer;

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    if (input instanceof IFileEditorInput fileInput)
    {
      process = IProcess.of(fileInput.getFile());
    }
    if (process == null)
    {
      throw new PartInitException("Not a process file: " + input.getName());
    }
    setSite(site);
    setInput(input);
    setPartName(input.getName());
  }

  @Override
  public void createPartControl(Composite parent)
  {
    viewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER);
    viewer.getTable().setHeaderVisible(true);
    column("Name", 300, BaseElement::getName);
    column("Type", 200, element -> element.getClass().getSimpleName());
    viewer.setContentProvider(ArrayContentProvider.getInstance());
    viewer.setInput(process.getModel().getElements());
    getSite().setSelectionProvider(viewer);
  }

  private void column(String title, int width, Function<BaseElement, String> text)
  {
    TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
    column.getColumn().setText(title);
    column.getColumn().setWidth(width);
    column.setLabelProvider(new ColumnLabelProvider()
      {
        @Override
        public String getText(Object element)
        {
          return text.apply((BaseElement) element);
        }
      });
  }

  @Override
  public void selectElement(String elementId)
  {
    for (BaseElement element : process.getModel().getElements())
    {
      if (element.getPid().getRawPid().equals(elementId))
      {
        viewer.setSelection(new StructuredSelection(element), true);
      }
    }
  }

  @Override
  public ISelection currentSelection()
  {
    return viewer.getSelection();
  }

  @Override
  public void doSave(IProgressMonitor monitor)
  {
    process.save();
  }

  @Override
  public void doSaveAs()
  {
    // not offered: isSaveAsAllowed is false, so the workbench never calls this
  }

  @Override
  public boolean isDirty()
  {
    return process.hasChanged();
  }

  @Override
  public boolean isSaveAsAllowed()
  {
    return false;
  }

  @Override
  public void setFocus()
  {
    viewer.getControl().setFocus();
  }
}
