package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.event.end.CallSubEnd;
import ch.veltavan.ivy.project.IIvyProject;

/**
 * DataWrapper for EndSub nodes
 *
 */
public class DataWrapperEndSub extends DataWrapperNode<CallSubEnd> {

	/**
	 * Construct DataWrapperEndSub
	 *
	 * @param callSubEnd The EndSub
	 * @param motherProject the project related to the element
	 */
	public DataWrapperEndSub(CallSubEnd callSubEnd, IIvyProject motherProject) {
		// Adds nothing to DataWrapperNode. The factory still needs a constructor that takes a
		// CallSubEnd.
		super(callSubEnd, motherProject);
	}

}
