/*
 * Empty interface with no members, deprecated for removal.
 */
package ch.veltavan.ivy.designer.dnd;

@Deprecated(forRemoval=true, since = "7.1")
public interface IDndPopupRenderingEngine {
}
