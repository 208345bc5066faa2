/*
 * Gives access to an IViewLayoutProvider implementation.
 */
package ch.veltavan.ivy.dialog.view.layout;

public interface ViewLayoutProvider {
  IViewLayoutProvider getViewLayoutProvider();
}
