/*
 * Callback given the component after AbstractULCComponentBam finishes uploading its own state.
 */
package ch.veltavan.ulc.vwidget.server.common;

@SuppressWarnings({ "rawtypes" })
public interface DoAfterUploadStateUIBam <T extends AbstractULCComponentBam>        
{
  public void doPostUploadStateUI(T target);
}
