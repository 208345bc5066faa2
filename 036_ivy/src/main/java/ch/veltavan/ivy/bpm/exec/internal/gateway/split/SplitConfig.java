/*
 * Holds the single script a split runs to compute all its outputs.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.split;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

record SplitConfig(IvyScriptCode conditionScripts) {}
