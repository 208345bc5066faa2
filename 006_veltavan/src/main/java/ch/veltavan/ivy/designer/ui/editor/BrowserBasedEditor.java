/*
 * Declares one no-argument method, waitUntilReady, for browser-based editors to implement.
 */
package ch.veltavan.ivy.designer.ui.editor;

public interface BrowserBasedEditor
{
  void waitUntilReady();
}
