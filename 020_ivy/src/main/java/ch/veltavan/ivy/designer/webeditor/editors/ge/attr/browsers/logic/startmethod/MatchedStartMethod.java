/*
 * Pairs a selection string with the start method description it was matched to.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.startmethod;

import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;

/**
 * With a null desc, the selector skips matching any tree item.
 */
public record MatchedStartMethod(String value, IUdMethodDesc desc) {}
