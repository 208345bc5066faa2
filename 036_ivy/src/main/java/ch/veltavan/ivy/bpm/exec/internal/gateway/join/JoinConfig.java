/*
 * Holds the prebuilt script a join runs once all its inputs have arrived.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.join;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

record JoinConfig(IvyScriptCode executionScript) {}
