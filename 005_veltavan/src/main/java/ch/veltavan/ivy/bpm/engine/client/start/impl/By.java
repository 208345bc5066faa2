/*
 * Selects a start and turns that choice into a BpmRequest.
 */
package ch.veltavan.ivy.bpm.engine.client.start.impl;

import ch.veltavan.ivy.bpm.engine.client.internal.BpmRequest;

public interface By {

  BpmRequest initRequest();
}
