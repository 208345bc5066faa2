/*
 * Root node (no parent) for the history of one process element, named by its raw PID. Its children
 * are request nodes, one per request history, built on first access and then cached.
 * addRequestHistory merges a new request into that cache, reusing an existing node when the same
 * object is already present. getProcessElement maps the PID back to the model element through the
 * process model version's project, or yields null when that is not possible.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementRequestHistory;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class ProcessElementHistoryTreeNode extends HistoryTreeNode {
    private final IElementHistory elementHistory;

	@Override
	Image getImage() {
		// Element nodes show no icon.
		return null;
	}
	
	@Override
	HistoryTreeNode[] getChildren(IIvyProject project) {
		if (children == null) {
			List<IElementRequestHistory> requests = elementHistory.getRequests();
			
			children = new ArrayList<>(requests.size());
			// Child order follows the order of the list returned by getRequests.
			for (int pos=0; pos<requests.size(); pos++) {
				children.add(new ProcessElementRequestHistoryTreeNode(this, requests.get(pos)));
			}
		}
		return children.toArray(i -> new HistoryTreeNode[i]);
	}

	@Override
	String getName() {
        return elementHistory.getProcessElementId().getRawPid();
	}

	@Override
	boolean hasChildren(IIvyProject project) {
		// Reads the current request list rather than the cached children, so it can differ from
		// what getChildren returns after the cache is built.
		return !elementHistory.getRequests().isEmpty();
	}	

    ProcessElementHistoryTreeNode(IElementHistory elementHistory) {
		// A null parent marks this node as a tree root.
		super(null);
        this.elementHistory = elementHistory;
    }
	
	public BaseElement getProcessElement() {
        PID pid = elementHistory.getProcessElementId();
        IProcessModelVersion pmv = elementHistory.getPmv();
        // Without a process model version there is no project in which to look up the process.
        if (pmv == null) {
            return null;
        }

        // A ResourceDataModelException is caught and ignored, and the method then returns null
        // like the no-version case.
        try {
            IProcess process = IProjectProcessManager.of(pmv.project()).findProcess(pid.getProcessGuid(), false);
            return process.getModel().search().pid(pid).findOneDeep();
        } catch(ResourceDataModelException ex) {}

        return null;
	}

	public HistoryTreeNode addRequestHistory(IElementRequestHistory requestHistory) {
		if (children == null) {
			// Passing null is harmless because this class's getChildren never reads the project;
			// it only fills the cache.
			getChildren(null);
		}
		
		for (HistoryTreeNode treeNode : children) {
			// The cast holds because this node only ever adds request nodes. The match is by
			// reference, not by equals.
			if (((ProcessElementRequestHistoryTreeNode)treeNode).getRequestHistory() == requestHistory) {
				return treeNode;
			}
		}
		
		ProcessElementRequestHistoryTreeNode resultTreeNode = new ProcessElementRequestHistoryTreeNode(this, requestHistory);
		children.add(resultTreeNode);
		
		return resultTreeNode;
	}
}
