/*
 * Declares an empty interface with no members, so implementing it adds no methods or state.
 */
package ch.veltavan.ulc.vwidget.client.data;

public interface IVMultiSplitPaneData
{	
}
