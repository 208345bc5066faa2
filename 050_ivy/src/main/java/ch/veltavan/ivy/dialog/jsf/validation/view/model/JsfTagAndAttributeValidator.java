/*
 * Checks a view file's namespaced start tags against taglib metadata, then checks each resolved
 * tag's attributes. It reads the file's structured model, collects each opening-tag region that
 * adapts to an element, and releases the model. A shared tag strategy resolves each namespaced tag
 * and warns when it is unknown. For a resolved tag, a new attribute strategy built from its entity
 * checks every attribute. One PasstroughContext, taken from the first tag's document context,
 * serves the whole file, so the passthrough prefix is looked up at most once per file.
 */
package ch.veltavan.ivy.dialog.jsf.validation.view.model;

import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.core.internal.region.Region2AttrAdapter;
import org.eclipse.jst.jsf.core.internal.region.Region2ElementAdapter;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;

@SuppressWarnings("restriction")
public class JsfTagAndAttributeValidator extends AbstractIvyValidator
{

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor)
          throws Exception
  {
    // Assumes the event resource is a file; any other resource type fails the cast.
    List<Region2ElementAdapter> startTagElements = getStartTagElements((IFile) event.getResource());
    // An empty list also guards the get(0) below.
    if (startTagElements.isEmpty())
    {
      return;
    }
    PasstroughContext passtroughContext = new PasstroughContext(startTagElements.get(0).getDocumentContext());
    // A single strategy is reused for all tags. Each validate call overwrites its resolved entity,
    // so that entity must be read right after validate.
    JsfTagValidationStrategy tagValidator = new JsfTagValidationStrategy(event, result);

    for (Region2ElementAdapter jsfTag : startTagElements)
    {
      if (!tagValidator.isInteresting(jsfTag))
      {
        continue;
      }
      tagValidator.validate(jsfTag);
      Entity resolvedEntity = tagValidator.getEmfTagRepresentation();
      if (resolvedEntity == null)
      {
        // The unknown tag was already reported; its attributes are not checked.
        continue;
      }

      // A new strategy is created per tag because it is bound to that tag's entity.
      JsfAttributeValidationStrategy attributeValidator = new JsfAttributeValidationStrategy(resolvedEntity,
              passtroughContext, result);
      for (Region2AttrAdapter attribute : jsfTag.getAttributes().values())
      {
        if (attributeValidator.isInteresting(attribute))
        {
          attributeValidator.validate(attribute);
        }
      }
    }
  }

  private List<Region2ElementAdapter> getStartTagElements(IFile viewFile)
          throws IOException, CoreException
  {
    // getModelForRead must be balanced by releaseFromRead; the finally block releases the model
    // even when reading throws.
    IStructuredModel model = StructuredModelManager.getModelManager().getModelForRead(viewFile);
    try
    {
      IStructuredDocumentRegion[] allRegions = model.getStructuredDocument()
              .getStructuredDocumentRegions();
      List<Region2ElementAdapter> startJsfTags = new ArrayList<>();
      for (IStructuredDocumentRegion region : allRegions)
      {
        // Only regions opened by a tag-open token are kept, so end tags, text and other regions
        // are skipped.
        if (region.getFirstRegion().getType() == DOMRegionContext.XML_TAG_OPEN)
        {
          Region2ElementAdapter elementRegion = getRegionAdapter(region);
          if (elementRegion != null)
          {
            startJsfTags.add(elementRegion);
          }
        }
      }
      return startJsfTags;
    }
    finally
    {
      model.releaseFromRead();
    }
  }

  /**
   * Returns null when the region does not form an element (NoElementException); the caller drops
   * such regions.
   */
  private Region2ElementAdapter getRegionAdapter(IStructuredDocumentRegion region)
  {
    try
    {
      return new Region2ElementAdapter(region);
    }
    catch (Region2ElementAdapter.NoElementException ex)
    {
      return null;
    }
  }

}
