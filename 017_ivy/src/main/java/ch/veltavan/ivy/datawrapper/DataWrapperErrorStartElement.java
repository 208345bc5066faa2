package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

/**
 * DataWrapper for error start events.
 *
 *
 */
public class DataWrapperErrorStartElement extends DataWrapperNode<ErrorStartEvent> {

    /**
     * Construct DataWrapperErrorStartElement.
     *
     * @param errorStartEvent the error start event.
     * @param motherProject project the errorStartEvent belongs to.
     */
    public DataWrapperErrorStartElement(ErrorStartEvent errorStartEvent, IIvyProject motherProject) {
        super(errorStartEvent, motherProject);
    }

    @Override
    public void getCompleteInfo(Map<String, String> infoMap) {
        ErrorStartEvent error = getElement();
        // Uses the same "Error Code" and "Code" keys as the boundary and end wrappers.
        infoMap.put("Error Code", error.getErrorCode().getRawCode());
        infoMap.put("Code", error.getOutput().getCode());
    }

}
