package ch.veltavan.ivy.cm.exec.internal;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.model.value.WebLink;

/**
 * A reference resolver that resolves values to their relative encoded web
 * links.
 */
public class ReferenceResolverImpl extends AbstractReferenceResolver {

  public ReferenceResolverImpl(ContentManagement cm, String uri) {
    super(cm, uri);
  }

  @Override
  String resolve(ContentObjectValue value) {
    // Only the relative encoded form of the link is returned, not the absolute one.
    WebLink link = ContentManagementManager.link(value);
    return link.getRelativeEncoded();
  }
}
