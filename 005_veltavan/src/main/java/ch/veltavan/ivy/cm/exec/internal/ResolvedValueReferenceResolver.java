/*
 * Resolves content object values to links by looking them up in the supplied ResolvedValues rather
 * than building links itself; the content management and URI go to the base resolver.
 */
package ch.veltavan.ivy.cm.exec.internal;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.ResolvedValues;

/**
 * Reference resolver which uses the links from the provided
 * {@link ResolvedValues}.
 */
public class ResolvedValueReferenceResolver extends AbstractReferenceResolver {
  private final ResolvedValues resolvedValues;

  ResolvedValueReferenceResolver(ContentManagementImpl cm, String uri, ResolvedValues resolvedValues) {
    super(cm, uri);
    this.resolvedValues = resolvedValues;
  }

  @Override
  String resolve(ContentObjectValue value) {
    return resolvedValues.link(value);
  }
}
