/*
 * Holds the condition script for each 1-based output ordinal of an alternative gateway.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.alternative;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.Map;

record AlternativeConfig(Map<Integer, IvyScriptCode> conditionScripts) {}
