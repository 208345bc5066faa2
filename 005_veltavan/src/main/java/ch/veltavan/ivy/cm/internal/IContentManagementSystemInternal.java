/*
 * Extends the public content management interface with registration and removal of content
 * management event listeners.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.event.ContentManagementEventListener;

public interface IContentManagementSystemInternal extends IContentManagementSystem
{

  void addListener(ContentManagementEventListener listener);

  void removeListener(ContentManagementEventListener listener);

}
