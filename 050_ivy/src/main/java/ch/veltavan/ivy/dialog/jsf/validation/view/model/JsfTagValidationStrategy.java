/*
 * Resolves each namespaced element to a taglib metadata entity of the event's project, using the
 * namespace and local name, and warns when none is found. Every validate call stores its lookup
 * result, including null. getEmfTagRepresentation therefore describes only the last validated
 * element, and the caller must read it after each validate. Elements with a null or empty
 * namespace are never validated.
 */
package ch.veltavan.ivy.dialog.jsf.validation.view.model;

import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jst.jsf.common.dom.DOMAdapter;
import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.internal.IMetaDataDomainContext;
import org.eclipse.jst.jsf.common.metadata.query.internal.IMetaDataQuery;
import org.eclipse.jst.jsf.common.metadata.query.internal.MetaDataQueryContextFactory;
import org.eclipse.jst.jsf.common.metadata.query.internal.MetaDataQueryFactory;
import org.eclipse.jst.jsf.core.internal.region.Region2ElementAdapter;
import org.eclipse.jst.jsf.validation.internal.AbstractXMLViewValidationStrategy;

class JsfTagValidationStrategy extends AbstractXMLViewValidationStrategy
{
  private final IvyValidationEvent event;

  /**
   * Null before the first validate and after a tag that could not be resolved.
   */
  private Entity resolvedEntity;
  private final IvyValidationResult result;

  JsfTagValidationStrategy(IvyValidationEvent event, IvyValidationResult result)
  {
    super("ch.veltavan.ivy.dialog.jsf.ui.tag.name.validation", "Tag Name Validator");
    this.event = event;
    this.result = result;
  }

  @Override
  public boolean isInteresting(DOMAdapter domAdapter)
  {
    if (domAdapter instanceof Region2ElementAdapter)
    {
      Region2ElementAdapter elementRegion = (Region2ElementAdapter) domAdapter;
      // A null or empty namespace gives false, so elements without a namespace are skipped.
      return StringUtils.isNotEmpty(elementRegion.getNamespace());
    }
    return false;
  }

  @Override
  public void validate(DOMAdapter domAdapter)
  {
    Region2ElementAdapter elementRegion = (Region2ElementAdapter) domAdapter;
    final String namespace = elementRegion.getNamespace();
    final String tagName = elementRegion.getLocalName();
    // The field is assigned even when the result is null, so an entity from an earlier tag never
    // carries over.
    resolvedEntity = findEntity(namespace, tagName);
    if (resolvedEntity == null)
    {
      reportUnknownTag(elementRegion);
    }
  }

  private Entity findEntity(final String modelId, final String tagName)
  {
    // A fresh metadata context and query are built for each lookup. The namespace serves as the
    // model id.
    IMetaDataDomainContext mdcontext = MetaDataQueryContextFactory.getInstance()
            .createTaglibDomainModelContext(event.getProject());
    IMetaDataQuery query = MetaDataQueryFactory.getInstance().createQuery(mdcontext);
    return query.getQueryHelper().getEntity(modelId, tagName);
  }

  private void reportUnknownTag(Region2ElementAdapter elementRegion)
  {
    IvyValidationMessage message = result.addValidationWarning("Tag ''{0}'' is unknown for namespace ''{1}''.",
            new Object[] {elementRegion.getLocalName(), elementRegion.getNamespace()});
    // The marker spans the whole start-tag text region, not just the tag name.
    message.setAttribute(IMarker.CHAR_START, elementRegion.getTextRegion().getStartOffset());
    message.setAttribute(IMarker.CHAR_END, elementRegion.getTextRegion().getEndOffset());
  }

  public Entity getEmfTagRepresentation()
  {
    return resolvedEntity;
  }

}
