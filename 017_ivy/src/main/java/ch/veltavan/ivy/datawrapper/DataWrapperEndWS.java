package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.event.end.WebserviceEnd;
import ch.veltavan.ivy.project.IIvyProject;

/**
 * DataWrapper for WebService End nodes
 * 
 */
public class DataWrapperEndWS extends DataWrapperNode<WebserviceEnd> {

	/**
	 * @param webServiceEnd the WebService end
	 * @param motherProject the project related to the element
	 */
	public DataWrapperEndWS(WebserviceEnd webServiceEnd, IIvyProject motherProject) {
		// Adds nothing to DataWrapperNode. Its constructor accepts WebserviceEnd elements.
		super(webServiceEnd, motherProject);
	}

}
