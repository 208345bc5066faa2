/*
 * Tree node for one process data variable in the history view, labelled with its name and value
 * string. Child nodes wrap the value's nested variables; they are created on the first getChildren
 * call and cached in children, so repeated calls return the same node objects.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.ivy.designer.engine.ui.debug.processdata.IProcessDataVariable;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.ArrayList;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.internal.ui.DebugPluginImages;
import org.eclipse.swt.graphics.Image;

public class ProcessDataVariableTreeNode extends HistoryTreeNode {
  private final IProcessDataVariable variable;

  public ProcessDataVariableTreeNode(HistoryTreeNode parentNode, IProcessDataVariable variable) {
    super(parentNode);
    this.variable = variable;
  }

  @Override
  HistoryTreeNode[] getChildren(IIvyProject project) {
    if (children == null) {
      IProcessDataVariable[] variables = variable.getValue().getVariables();
      children = new ArrayList<>(variables.length);
      for (IProcessDataVariable childVariable : variables) {
        children.add(new ProcessDataVariableTreeNode(this, childVariable));
      }
    }
    return children.toArray(size -> new HistoryTreeNode[size]);
  }

  @Override
  Image getImage() {
    return DebugPluginImages.getImage("IMG_OBJS_VARIABLE");
  }

  @Override
  String getName() {
    try {
      // A DebugException while reading the name or value leaves an empty label instead of failing
      // the viewer.
      return variable.getName() + " = " + variable.getValue().getValueString();
    } catch (DebugException e) {
      return "";
    }
  }

  @Override
  boolean hasChildren(IIvyProject project) {
    // Asks the value directly, so the viewer can show an expand marker without building the child
    // nodes.
    return variable.getValue().hasVariables();
  }

  IProcessDataVariable getProcessDataVariable() {
    return variable;
  }
}
