package ch.veltavan.ivy.bpm.exec.internal.event.start.webservice;

import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

/**
 * Scripts a web service start needs at run time, built by WebserviceStartFactory from the process
 * element.
 */
public record WebserviceStartConfig(
        String processDataType,
        IvyScriptCode parameterDeclaration,
        IvyScriptCode parameterMapping,
        StartAccessPermissions permissions) {
}
