/*
 * Builds a selection dialog's content for picking an attribute path from a project's script
 * variables. A vertical sash holds a SelectionTree above an HTML browser, and the browser shows
 * help text for the selected variable. Each selection stores the item's dotted path in fSelection,
 * which getSelectedElement returns; a default selection (double-click or Enter) closes the dialog.
 * createStructuredViewer must run before setInput and before the comparator compares anything,
 * because both use treeWrapper.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.ui;

import ch.veltavan.ivy.guiComponents.completors.JavadocHelpTextProvider;
import ch.veltavan.ivy.guiComponents.completors.JavadocTooltipProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.FilterableSelectionDialogContent;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class IvyScriptAttributeSelector extends FilterableSelectionDialogContent
{

  private final AbstractSelectionDialog fDialog;
  private SashForm                      sashForm;
  private Browser                       jdocBrowser;
  private SelectionTree                 treeWrapper;
  private final Project                 fProject;
  /**
   * Null until the first tree selection, then the dotted path string that buildPath produced.
   */
  protected Object                      fSelection;

  public IvyScriptAttributeSelector(AbstractSelectionDialog dialog, final Composite enclosingComposite,
          final int style, Project project)
  {
    super(enclosingComposite, style);
    fDialog = dialog;
    fProject = project;
  }

  protected Control createAdditionalDetailsControl()
  {
    return null;
  }

  public ViewerFilter createFilter(Text filterText)
  {
    return new IvyScriptAttributeTreeFilter(filterText);
  }

  public ViewerComparator createComparator()
  {
    return new ViewerComparator()
    {
      @Override
      public int compare(Viewer viewer, Object e1, Object e2)
      {
        int alpha = super.compare(viewer, e1, e2);
        // Flips the base ordering when a click on the Name header has set inversOrder, so a result
        // of 3 becomes -3 and the sort reverses.
        if (IvyScriptAttributeSelector.this.treeWrapper.inversOrder)
        {
          alpha *= -1;
        }
        return alpha;
      }
    };
  }

  public StructuredViewer createStructuredViewer()
  {
    sashForm = new SashForm(this, SWT.VERTICAL);
    sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    treeWrapper = new SelectionTree(sashForm, SWT.NONE);

    jdocBrowser = new Browser(sashForm, 4);
    jdocBrowser.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    // Starts with an empty styled body so the help pane is not blank before any selection.
    setBrowserText("");

    treeWrapper.attributeTree.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
        	 // Help text is loaded only when a project exists; the cast assumes every item's data
        	 // is an IVariable.
        	 if (fProject != null) {
                 IVariable var = (IVariable) e.item.getData();
                 setBrowserText(var.getHelpText(new JavadocHelpTextProvider(fProject)));
             }
        }
    });
    treeWrapper.attributeTree.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        // A default selection ends the dialog, and the path saved by the preceding widgetSelected
        // becomes the result.
        fDialog.close();
      }

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        fSelection = buildPath((TreeItem) e.item);
      }

      // Walks up the item's parents recursively. Example: "name" under "customer" under root "in"
      // gives "in", then "in.customer", then "in.customer.name". An item whose data is not an
      // IVariable contributes "".
      private String buildPath(TreeItem item)
      {
        if (item!=null)
        {
          Object data = item.getData();
          if (data instanceof IVariable)
          {
            IVariable var = (IVariable) data;
            if (item.getParentItem() == null)
            {
              return var.getName();
            }
            else
            {
              return buildPath(item.getParentItem())+"."+var.getName();
            }
          }
        }
        return "";
      }
    });
    
    return treeWrapper.viewer;
  }

  private void setBrowserText(String text) {
	  // Wraps the given HTML fragment in a styled body element; passing "" shows an empty panel.
	  jdocBrowser.setText("<body style='background-color:#FFFFDC; margin:0; padding:5;"
			+ "font-family:verdana;font-size:0.8em'>"+text+"</body>");
  }

  @Override
  public String getSelectedElement()
  {
    if (fSelection instanceof String)
    {
      return (String) fSelection;
    }
    // Returns "" when nothing has been selected yet.
    return "";
  }

  @Override
  public void setInput(Object variables)
	{
	  super.setInput(variables);
	  // After the input is set, tooltips get a project-backed provider. collapseAll followed by
	  // expandToLevel(2) leaves only the root variables opened one level, showing their direct
	  // fields.
	  treeWrapper.setHelpTextProvider(new JavadocTooltipProvider(fProject));
      ((TreeViewer)getStructuredViewer()).collapseAll();
      ((TreeViewer)getStructuredViewer()).expandToLevel(2);
	}

  public void setFilter(ViewerFilter filter)
  {
    // A null filter is ignored, and each call adds a filter next to existing ones rather than
    // replacing them.
    if (filter!=null)
    {
      getStructuredViewer().addFilter(filter);
    }
  }

}
