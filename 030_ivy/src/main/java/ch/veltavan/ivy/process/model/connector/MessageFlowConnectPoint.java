package ch.veltavan.ivy.process.model.connector;

import ch.veltavan.ivy.process.model.BaseElement;

/**
 * Element that a {@link MessageFlow} can start or end at, other than a node of the process.
 */
public interface MessageFlowConnectPoint extends BaseElement {

}
