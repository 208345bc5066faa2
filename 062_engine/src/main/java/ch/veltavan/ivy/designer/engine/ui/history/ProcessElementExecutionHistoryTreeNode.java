/*
 * Shows one execution of a process element in the history tree, labelled with its execution time
 * to the millisecond. Its children are the non-null attribute values of that execution's data,
 * each wrapped in a process-data variable node. Children are built on the first getChildren call
 * and cached in the inherited children list. hasChildren applies the same non-null test without
 * building any nodes.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementDataHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementExecutionHistory;
import ch.veltavan.ivy.designer.engine.ui.debug.processdata.ProcessDataVariableFactory;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.swt.icons.IconFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Tree node for an {@link IElementExecutionHistory} object.
 * 
 */
public class ProcessElementExecutionHistoryTreeNode extends HistoryTreeNode {
  /**
   * The execution this node displays; its data may be null, and then the node has no children and
   * its label says so.
   */
  private final IElementExecutionHistory executionHistory;
  /**
   * "HH" is the 0-23 hour of day, so a time just after midnight shows as 00:00:05.123.
   */
  private final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss.SSS");
  
	@Override
  HistoryTreeNode[] getChildren(IIvyProject project) {
    // The list is built once. Later calls return the cached nodes even if the execution's data has
    // changed since.
    if (children == null) {
      children = new ArrayList<>();
    	// Null data leaves an empty list cached, so this node will not show children later even if
    	// data becomes available.
    	IElementDataHistory elementData = executionHistory.getData();
    	if (elementData != null) {
	      for (String variableName : elementData.getAttributeNames()) {
	        Object processData = elementData.getAttributeValue(variableName);
	
	        if (processData != null) {
	          // The project is used here, so it must be non-null whenever this node has data. The
	          // Ivy class found for the value's runtime object supplies the type name for the
	          // variable.
	          IIvyClass<?> ivyClass = IProjectDataClassManager.of(project.project()).getIvyScriptEngine()
	        		  .getClassRepository().getIvyClassOf(processData);
	          children.add(new ProcessDataVariableTreeNode(this, 
	        		  ProcessDataVariableFactory.createProcessDataVariable(project, variableName,
	    				  ivyClass.getName(), processData)));
	        }
	      }
    	}
    }

    // Each call returns a fresh array over the cached list.
    return children.toArray(i -> new HistoryTreeNode[i]);
  }

  
  @Override
  Image getImage() {
    return IconFactory.get(PlatformUI.getWorkbench().getDisplay()).getGearTime(Size.SIZE_16);
  }

  
  @Override
  String getName() {
    StringBuilder sb = new StringBuilder(100);

    sb.append(timeFormatter.format(executionHistory.getExecutionTime()));
    // The same null check as in getChildren, so a node without children explains why in its label.
    if (executionHistory.getData() == null) {
      sb.append(" (history data no longer available)");
    }
    return sb.toString();
  }


  @Override
  boolean hasChildren(IIvyProject project) {
  	IElementDataHistory elementData = executionHistory.getData();
  	if (elementData == null) {
  		return false;
  	}
  	
    // Any non-null value gets a child node, whether or not its class has visible instance fields.
    for (String variableName : elementData.getAttributeNames()) {
      Object processData = elementData.getAttributeValue(variableName);
      if (processData != null) {
        return true;
      }
    }

    return false;
  }
  

  /**
   * The parent node compares this reference by identity to avoid adding the same execution twice.
   */
  IElementExecutionHistory getExecutionHistory() {
    return executionHistory;
  }
  

	public ProcessElementExecutionHistoryTreeNode(ProcessElementRequestHistoryTreeNode parentNode,
			IElementExecutionHistory _executionHistory) {
		super(parentNode);
		this.executionHistory = _executionHistory;
	}
}
