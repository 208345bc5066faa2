/*
 * Dialog body that lists NodeElement objects in a single-selection list. Each row reads as the
 * element's type label, a colon, and its name or PID. Every selection change stores the first
 * selected element in a field that getSelectedElement returns. Opening an entry closes the owning
 * dialog, so the stored element is the choice made. setInput must be given a List<NodeElement>.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.type.TypeInfo;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

class ProcessElementSelectionContent extends SelectionDialogContent {
  private final ListViewer listViewer;
  /**
   * Null until the user selects something. An empty selection sets it back to null, because
   * getFirstElement then returns null.
   */
  private Object selection;
	
  ProcessElementSelectionContent(Dialog dialog, Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());

	  // SWT.SINGLE allows at most one selected item, so the first element is the whole selection.
	  listViewer = new ListViewer(this, SWT.SINGLE);
		GridData gdList = new GridData();
		gdList.horizontalAlignment = SWT.FILL;
		gdList.grabExcessHorizontalSpace = true;
		gdList.grabExcessVerticalSpace = true;
		gdList.verticalAlignment = SWT.FILL;
		listViewer.getControl().setLayoutData(gdList);
		listViewer.setContentProvider(new ProcessElementContentProvider());
		listViewer.setLabelProvider(new ProcessElementLabelProvider());
		listViewer.addSelectionChangedListener(event -> {
      ISelection selection;
      if ((selection = event.getSelection()) instanceof IStructuredSelection) {
        IStructuredSelection structuredSelection = (IStructuredSelection)selection;
        this.selection = structuredSelection.getFirstElement();
      }
		});
		
		// The open event in JFace fires on a double-click or Enter. The selection listener has
		// already stored the element, so closing keeps the choice.
		listViewer.addOpenListener(e -> dialog.close());
	}

	
  public Object getSelectedElement() {
    return selection;
  }
  

	public void setInput(Object input) {
		listViewer.setInput(input);
	}

	
  private final static class ProcessElementLabelProvider extends LabelProvider {
    @Override
    public String getText(Object element) {	      
      // The content provider only supplies NodeElements, so this cast matches the input.
      NodeElement node = (NodeElement)element;
      
      StringBuilder builder = new StringBuilder();
      // The row text is the type label, then ": ", then the element's name or, failing that, its
      // PID.
      builder.append(TypeInfo.ofElement(node).label());
      builder.append(": ");
      builder.append(node.format().nameOrPid());
      
      return builder.toString();
    }
  }
  
  
  private static final class ProcessElementContentProvider implements IStructuredContentProvider {
    @SuppressWarnings("unchecked")
    @Override
    public Object[] getElements(Object inputElement) {
      // The cast is unchecked. Input that is not a List throws a ClassCastException here.
      List<NodeElement> input = (List<NodeElement>)inputElement;
      // The list is copied to an array, so later changes to the input list do not show until
      // setInput is called again.
      return input.toArray(i -> new Object[i]);
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

    @Override
    public void dispose() {}
  }
}
