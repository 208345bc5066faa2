/*
 * Builds the content of the attribute selection dialog: a vertical sash holds the attribute tree
 * above an HTML browser that shows help text. Selecting a tree item puts the variable's help text
 * into the browser and records its dotted path, for example "in.customer.name". A default
 * selection such as a double-click closes the dialog. getSelectedElement returns the last recorded
 * path. setInput picks the icon mode depending on whether an "in" or "out" variable is present,
 * installs the tooltip help provider and expands the first two levels. Sorting follows the shared
 * inversOrder flag, which the Name column header toggles.
 */
package ch.veltavan.ivy.designer.ui.attribute;

import ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.IvyClassIconProvider;
import ch.veltavan.ivy.guiComponents.completors.JavadocHelpTextProvider;
import ch.veltavan.ivy.guiComponents.completors.JavadocTooltipProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.FilterableSelectionDialogContent;
import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import com.jgoodies.common.base.Objects;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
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

public class IvyScriptAttributeSelector extends FilterableSelectionDialogContent {
	private final AbstractSelectionDialog fDialog;
	private SashForm sashForm;
	private Browser jdocBrowser;
	private SelectionTree treeWrapper;
	private final IProject fProject;
	/**
	 * Holds the dotted path of the last selected item; it is null until the first selection, and a
	 * later selection overwrites it.
	 */
	protected Object fSelection;

	public IvyScriptAttributeSelector(AbstractSelectionDialog dialog, Composite parent, int style, IProject project) {
		super(parent, style);
		fDialog = dialog;
		fProject = project;
	}

	@Override
	protected Control createAdditionalDetailsControl() {
		return null;
	}

	@Override
	public ViewerFilter createFilter(Text text) {
		return new IvyScriptAttributeTreeFilter(text);
	}
	
	@Override
	public ViewerComparator createComparator() {
		return new ViewerComparator() {
			
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// The base comparator orders rows by label text. For example, "age" before "name"
				// gives a negative value, which is flipped to positive when inversOrder is set.
				int alpha = super.compare(viewer, e1, e2);
				
				// treeWrapper is only assigned in createStructuredViewer, so this comparator must
				// not run before that method has been called.
				if(treeWrapper.inversOrder) {
				    alpha *= -1;
				}
				return alpha;
			}
		};
	}

	@Override
	public StructuredViewer createStructuredViewer() {
		sashForm = new SashForm(this, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		treeWrapper = new SelectionTree(sashForm, SWT.NONE);
		
		jdocBrowser = new Browser(sashForm, 4);
		jdocBrowser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Starts the pane with the styled but empty body so it is not blank before the first
		// selection.
		setBrowserText("");
		
		treeWrapper.attributeTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The help text is shown only when a project exists, because the Javadoc provider
				// is built from that project's mapper. The cast assumes that every tree item holds
				// an IVariable.
				if (fProject != null) {
					IVariable variable = (IVariable) e.item.getData();
					IvyScriptAttributeSelector.this.setBrowserText(variable.getHelpText(new JavadocHelpTextProvider(ProjectMapper.from(fProject))));
				}
			}
		});
		
		treeWrapper.attributeTree.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				fDialog.close();
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each single selection replaces the stored path, so only the last selected item
				// counts when the dialog closes.
				fSelection = buildPath((TreeItem) e.item);
			}

			// Walks up through the parent items, joining names with dots. For example, item "name"
			// under "customer" under root "in" gives "in.customer.name". A null item or an item
			// without a variable reaches the assert, and returns "" when assertions are off.
			private String buildPath(TreeItem item) {
				if (item != null) {
					Object data = item.getData();
					if (data instanceof IVariable) {
						IVariable var = (IVariable) data;
						if (item.getParentItem() == null) {
							return var.getName();
						}
						return buildPath(item.getParentItem()) + "." + var.getName();
					}
				}
				assert false : "should not happen";
				return "";
			}

		});

		return treeWrapper.viewer;
	}

	private void setBrowserText(String text) {
		jdocBrowser.setText("<body style='background-color:#FFFFDC; margin:0; padding:5;"
				+ "font-family:verdana;font-size:0.8em'>" + text + "</body>");
	}
	
	@Override
	public String getSelectedElement() {
		// Returns "" when nothing has been selected yet.
		if (fSelection instanceof String) {
			return (String)fSelection;
		}
		return "";
	}
	
	@Override
	public void setInput(Object variables) {
		// The icon mode is set only for collection input; any other input keeps whatever mode was
		// set before.
		if (variables instanceof Collection) {
			setIconMode((Collection<IVariable>) variables);
		}
		// The input is set first so that the expansion calls below work on the new tree.
		super.setInput(variables);
		treeWrapper.setHelpTextProvider(new JavadocTooltipProvider(ProjectMapper.from(fProject)));
	    ((TreeViewer) getStructuredViewer()).collapseAll();
	    ((TreeViewer) getStructuredViewer()).expandToLevel(2);
	}

	private void setIconMode(Collection<IVariable> variables) {
		IvyClassLabelProvider labelProvider = (IvyClassLabelProvider) getStructuredViewer().getLabelProvider();
		// PROCESS_DATA is chosen when the collection contains a variable with the "in" or "out"
		// name; otherwise PANEL is used, and a null collection also gets PANEL.
		if (variables != null && (hasVariable(variables, IvyScriptProcessVariables.IN.getVariableName()) || hasVariable(variables, IvyScriptProcessVariables.OUT.getVariableName()))) {
			labelProvider.setContextMode(IvyClassIconProvider.Mode.PROCESS_DATA);
		} else {
			labelProvider.setContextMode(IvyClassIconProvider.Mode.PANEL);			
		}
	}

	private boolean hasVariable(Collection<IVariable> variables, String variableName) {
		return variables.stream().anyMatch(variable -> Objects.equals(variable.getName(), variableName));
	}
	
	@Override
	public void setFilter(ViewerFilter filter) {
		// A null filter is ignored. Filters are added, not replaced, so each call stacks one more
		// filter on the viewer.
		if (filter != null) {
			getStructuredViewer().addFilter(filter);
		}
	}
}
