/*
 * Tells whether an attribute's prefix is the one the document binds to the JSF passthrough
 * namespace. The prefix is looked up once through the taglib context resolver and cached.
 * prefixAnalyzed records that the lookup ran, so a null result (namespace not declared) is not
 * looked up again.
 */
package ch.veltavan.ivy.dialog.jsf.validation.view.model;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jst.jsf.context.resolver.structureddocument.ITaglibContextResolver;
import org.eclipse.jst.jsf.context.resolver.structureddocument.internal.IStructuredDocumentContextResolverFactory2;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.core.internal.region.Region2AttrAdapter;

class PasstroughContext
{

  private static final String PASSTROUGH_URI = "http://xmlns.jcp.org/jsf/passthrough";
  private final IStructuredDocumentContext context;
  private String passtroughPrefix;
  private boolean prefixAnalyzed;

  PasstroughContext(IStructuredDocumentContext context)
  {
    this.context = context;
    prefixAnalyzed = false;
  }

  private String findPasstroughNamespacePrefix()
  {
    // Once prefixAnalyzed is true, the cached value is returned as is, null or not.
    if (passtroughPrefix == null && !prefixAnalyzed)
    {
      ITaglibContextResolver tagLibResolver = IStructuredDocumentContextResolverFactory2.INSTANCE
              .getTaglibContextResolverFromDelegates(context);
      passtroughPrefix = tagLibResolver.getTagPrefixForURI(PASSTROUGH_URI);
      prefixAnalyzed = true;
    }
    return passtroughPrefix;
  }

  public boolean hasPasstroughPrefix(Region2AttrAdapter attribute)
  {
    final String prefix = attribute.getPrefix();
    // Unprefixed attributes never count as passthrough, and the taglib lookup is not triggered for
    // them.
    if (StringUtils.isEmpty(prefix))
    {
      return false;
    }
    // When the document declares no passthrough prefix, this compares against null and yields
    // false.
    return prefix.equals(findPasstroughNamespacePrefix());
  }

}
