// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.internal.resources;

import org.eclipse.jst.jsf.common.internal.resource.ContentTypeResolver;

/** A JSF resource (e.g. a composite component file): its identifier and its content type. */
public class JSFResource
{
  private final ResourceIdentifier id;
  private final ContentTypeResolver contentTypeResolver;

  public JSFResource(ResourceIdentifier id, ContentTypeResolver contentTypeResolver)
  {
    this.id = id;
    this.contentTypeResolver = contentTypeResolver;
  }

  public ResourceIdentifier getId()
  {
    return id;
  }

  /** whether the resource's name is of the content type */
  public boolean isContentType(String contentTypeId)
  {
    return contentTypeResolver.matches(contentTypeId, id.getResourceName());
  }
}
