package ch.veltavan.ivy.bpm.engine.client.internal.element;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

/**
 * The one process element a selection resolved to, with the engine whose model holds it.
 */
public record ResolveResult(IBpmEngine engine, IProcessElement processElement) {
}
