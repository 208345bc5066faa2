/*
 * Supplies process link strings as a list to whoever asks.
 */
package ch.veltavan.ivy.awtGuiComponents.helpers;

import java.util.List;

public interface IProcessLinkProvider
{
  List<String> getProcessLinks();
}
