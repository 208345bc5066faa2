/*
 * Walks a workspace resource delta and turns rule-related changes into callbacks on registered
 * listeners, which are held only through weak references. A removed folder whose first
 * project-relative segment is rules produces one folder Removed callback and stops the walk below
 * it. Any other node whose full path passes the rule-resource check produces a file Added, Removed
 * or Updated callback. Before each notification the reference list goes through
 * ReferenceUtil.removeGarbageCollectedRefs, and references whose listener is gone are skipped.
 */
package ch.veltavan.ivy.rule.engine.internal.resource;

import ch.veltavan.ivy.rule.engine.internal.resource.IRuleResourceChangeListener.EventType;
import ch.veltavan.ivy.rule.engine.internal.util.ReferenceUtil;
import ch.veltavan.ivy.rule.engine.internal.util.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.IPath;

/**
 * Specific handler for rule resource changes. This handler notifies subscribed
 * {@link IRuleResourceChangeListener}.
 */
@Singleton
public class RuleResourceChangeHandler implements IResourceDeltaVisitor {

	/**
	 * Weak references let a listener such as a rule base be garbage collected without ever
	 * unregistering.
	 */
	private List<WeakReference<IRuleResourceChangeListener>> fListenerRefs = new ArrayList<>();

	@Override
	public boolean visit(IResourceDelta delta) {
		IResource resource = delta.getResource();

		if (isRuleFolderRemoved(delta)) {
			notifyRuleFolderChanged(resource, EventType.Removed);
			// do not need to handle removed folder children delta, which are
			// just rule files.
			return false;
		}

		// Reached for every node except a removed rules folder, files and folders alike, so the
		// full-path check decides whether a file callback is sent.
		if (ResourceUtil.isRuleResource(delta.getFullPath().toString())) {
			switch (delta.getKind()) {
			case IResourceDelta.ADDED:
				notifyRuleFileChanged(resource, EventType.Added);
				break;
			case IResourceDelta.REMOVED:
				notifyRuleFileChanged(resource, EventType.Removed);
				break;
			case IResourceDelta.CHANGED:
				// ignore the marker changes.
				boolean markersChanged = (delta.getFlags() & IResourceDelta.MARKERS) != 0;
				boolean contentChanged = (delta.getFlags() & IResourceDelta.CONTENT) != 0;
				// Example: flags with MARKERS only give markersChanged true and contentChanged
				// false, so nothing is sent; MARKERS plus CONTENT, or any flags without MARKERS,
				// send Updated.
				if (!markersChanged || contentChanged) {
					notifyRuleFileChanged(resource, EventType.Updated);
				}
				break;
			}
		}
		// Returning true lets the visitor descend into this node's children.
		return true;
	}

	/**
	 * Add specific {@link IRuleResourceChangeListener} that will get
	 * notification whenever there is a resource change.
	 */
	public void addRuleResourceChangeListener(IRuleResourceChangeListener listener) {
		fListenerRefs.add(new WeakReference<>(listener));
	}

	private boolean isRuleFolderRemoved(IResourceDelta delta) {
		if (delta == null) {
			return false;
		}
		IResource resource = delta.getResource();
		IPath relativePath = resource.getProjectRelativePath();
		// Example: a removed folder rules/a/b matches; a project itself has zero relative segments
		// and is excluded by the segment count check.
		if (resource instanceof IFolder
		        && relativePath.segmentCount() > 0
		        && "rules".equals(relativePath.segments()[0])
		        && delta.getKind() == IResourceDelta.REMOVED) {
			return true;
		}
		return false;
	}

	private void notifyRuleFolderChanged(IResource resource, EventType eventType) {
		ReferenceUtil.removeGarbageCollectedRefs(fListenerRefs);
		for (WeakReference<IRuleResourceChangeListener> listenerRef : fListenerRefs) {
			IRuleResourceChangeListener listener = listenerRef.get();
			if (listener != null) {
				listener.onRuleFolderChanged(resource, eventType);
			}
		}
	}

	private void notifyRuleFileChanged(IResource resource, EventType eventType) {
		ReferenceUtil.removeGarbageCollectedRefs(fListenerRefs);
		for (WeakReference<IRuleResourceChangeListener> listenerRef : fListenerRefs) {
			IRuleResourceChangeListener listener = listenerRef.get();
			if (listener != null) {
				listener.onRuleFileChanged(resource, eventType);
			}
		}
	}

}
