package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.event.end.TaskEnd;
import ch.veltavan.ivy.project.IIvyProject;

/**
 * DataWrapper for EndTask nodes
 * 
 */
public class DataWrapperEndTask extends DataWrapperNode<TaskEnd> {

	/**
	 * @param taskEnd The end for EndTask
	 * @param motherProject the project related to the element
	 */
	public DataWrapperEndTask(TaskEnd taskEnd, IIvyProject motherProject) {
		// Adds nothing to DataWrapperNode. Its constructor accepts TaskEnd elements.
		super(taskEnd, motherProject);
	}

}
