/*
 * Immutable settings one request start element needs at run time: the process data type name, four
 * scripts, whether plain HTTP requests may start it, and required permissions.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.request;

import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public record RequestStartConfig(
        String processDataType,
        IvyScriptCode parameterDeclaration,
        IvyScriptCode parameterMapping,
        IvyScriptCode taskAndCaseSetup,
        IvyScriptCode taskScript,
        boolean isStartByHttpRequestAllowed,
        StartAccessPermissions permissions) {
}
