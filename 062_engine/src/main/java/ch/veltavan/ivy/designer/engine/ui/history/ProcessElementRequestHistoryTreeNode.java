/*
 * Middle level of the history tree: one node per request that reached a process element. Its
 * children are execution nodes, one per recorded execution, built on first access and cached. The
 * icon follows the state of the request thread. addExecutionHistory adds new executions to the
 * cached list without duplicating ones that already have a node.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementExecutionHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementRequestHistory;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.internal.ui.DebugPluginImages;
import org.eclipse.swt.graphics.Image;

public class ProcessElementRequestHistoryTreeNode extends HistoryTreeNode {
	private final IElementRequestHistory requestHistory;
	
	@Override
  HistoryTreeNode[] getChildren(IIvyProject project) {
    if (children == null) {
      List<IElementExecutionHistory> executions = requestHistory.getExecutions();

      children = new ArrayList<>(executions.size());
      // Execution nodes appear in the order of the list returned by getExecutions.
      for (int pos = 0; pos < executions.size(); pos++) {
        children.add(new ProcessElementExecutionHistoryTreeNode(this, executions.get(pos)));
      }
    }

    return children.toArray(i -> new HistoryTreeNode[i]);
  }
  

	@Override
  Image getImage() {
    IRequestThread.State requestThreadState = requestHistory.getRequestInformation().getRequestThreadState();
    // TERMINATED and SUSPENDED get their own thread icons. Every other state falls through to the
    // running icon.
    if (requestThreadState == IRequestThread.State.TERMINATED) {
      return DebugPluginImages.getImage("IMG_OBJS_THREAD_TERMINATED");
    }

    if (requestThreadState == IRequestThread.State.SUSPENDED) {
      return DebugPluginImages.getImage("IMG_OBJS_THREAD_SUSPENDED");
    }

    return DebugPluginImages.getImage("IMG_OBJS_THREAD_RUNNING");
  }

  
	@Override
  String getName() {
    // The label is the request description taken from the request information.
    return requestHistory.getRequestInformation().getRequestDescription();
  }


	@Override
  boolean hasChildren(IIvyProject project) {
    // Checks the current executions list, not the cached children.
    return !requestHistory.getExecutions().isEmpty();
  }

  
  public String getRequestId() {
    return requestHistory.getRequestInformation().getRequestId();
  }

  
	public HistoryTreeNode addExecutionHistory(IElementExecutionHistory executionHistory) {
		if (children == null) {
			// A null project is fine here because this getChildren only builds the cache and never
			// reads the project.
			getChildren(null);
		}
		
		for (HistoryTreeNode treeNode : children) {
			// The cast holds because only execution nodes are added. The match compares
			// references.
			if (((ProcessElementExecutionHistoryTreeNode)treeNode).getExecutionHistory() == executionHistory) {
				return treeNode;
			}
		}

		HistoryTreeNode resultTreeNode = new ProcessElementExecutionHistoryTreeNode(this, executionHistory);
		children.add(resultTreeNode);
		
		return resultTreeNode;
	}

	
  /**
   * Read by the parent's addRequestHistory to find an existing node.
   */
  IElementRequestHistory getRequestHistory() {
    return requestHistory;
  }
  

	public ProcessElementRequestHistoryTreeNode(ProcessElementHistoryTreeNode parentNode, IElementRequestHistory requestHistory) {
		super(parentNode);
		this.requestHistory = requestHistory;
	}
}
