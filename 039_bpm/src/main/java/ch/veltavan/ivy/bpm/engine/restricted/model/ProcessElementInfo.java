package ch.veltavan.ivy.bpm.engine.restricted.model;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.PID;

/**
 * Process element information, partially based on BPMN Metadata. 
 *
 */
public class ProcessElementInfo {

	private final PID id;
	private final String name;
	private final String type;

    /**
     * Process element metadata and id.
     * 
     * @param id the unique element ID in a specific {@link IProcess}
     * @param name the name of the element, By default this value is the meta name but may be
     *        obverridden in the {@link ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo}. It
     *        shall be human readable, suitable to be shown in a UI, there are no restrictions about it's usage.
     * @param type the BPMN type of the element as String
     */
	public ProcessElementInfo(PID id, String name, String type) {
		
		// All three values are required, and a null fails here. The fields are final, so the
		// getters never return null.
		API.checkParameterNotNull(id, "id");
		API.checkParameterNotNull(name, "name");
		API.checkParameterNotNull(type, "type");
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public PID getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public String getType() {
		return type;
	}
}
