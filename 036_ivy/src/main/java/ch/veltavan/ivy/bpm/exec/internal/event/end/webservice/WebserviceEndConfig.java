package ch.veltavan.ivy.bpm.exec.internal.event.end.webservice;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.Map;

/**
 * The result mapping scripts of the web service starts of the end's process, keyed by the request
 * path of the start.
 */
record WebserviceEndConfig(Map<String, IvyScriptCode> resultMappings) {
}
