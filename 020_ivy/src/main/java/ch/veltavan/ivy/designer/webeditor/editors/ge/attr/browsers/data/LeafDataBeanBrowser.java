/*
 * Data bean browser that only accepts leaf variables: it creates itself at once with the given
 * variables as input. It keeps OK enabled only while the first selected path cannot be expanded.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.data;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import java.util.List;

import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class LeafDataBeanBrowser extends DataBeanBrowser {

  public LeafDataBeanBrowser(Shell shell, List<IVariable> vars, Project project) {
    super(shell, project);
    setHelpAvailable(false);
    // create() must come before setInput and getSelectorContent, because the selector is built
    // during creation.
    create();
    setInput(vars);

    TreeViewer treeViewer = getSelectorContent().getTreeViewer();
    treeViewer.addSelectionChangedListener(event -> {
        TreeSelection selection = (TreeSelection) event.getSelection();
        // An empty selection or an expandable first path counts as not a leaf and disables OK.
        boolean notClickOnLeaf = selection.isEmpty() || treeViewer.isExpandable(selection.getPaths()[0]);
        getButton(Window.OK).setEnabled(!notClickOnLeaf);
    });
  }

  @Override
  public boolean close() {
    if (getReturnCode() == Window.OK) {
        TreeViewer treeViewer = getSelectorContent().getTreeViewer();
        if (!treeViewer.isExpandable(((TreeSelection) treeViewer.getSelection()).getPaths()[0])) {
            return super.close();
        }
        // Returning false keeps the dialog open when OK was pressed on an expandable node.
        return false;
    }
    return super.close();
  }
}
