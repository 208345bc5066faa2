/*
 * Immutable settings for one script activity: the compiled script and whether it runs with system
 * rights.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.script;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public record ScriptConfig(IvyScriptCode script, boolean sudo) {}
