// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.taglibprocessing.attributevalues;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.core.resources.IProject;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.designtime.symbols.FileContextUtil;
import org.eclipse.jst.jsf.metadataprocessors.IMetaDataEnabledFeature;
import org.eclipse.jst.jsf.metadataprocessors.features.ValidationMessage;

/**
 * Base of attribute value types: the context (document and project) they work in, the messages of
 * the last check, and the features they offer (themselves, for the features they implement).
 */
public abstract class AbstractAttributeValueType implements IMetaDataEnabledFeature
{
  private IStructuredDocumentContext structuredDocumentContext;
  private final List<ValidationMessage> validationMessages = new ArrayList<>();

  public IStructuredDocumentContext getStructuredDocumentContext()
  {
    return structuredDocumentContext;
  }

  /** the project of the context's document, or null */
  public IProject getProject2()
  {
    return structuredDocumentContext == null ? null : FileContextUtil.getProject(structuredDocumentContext);
  }

  public List<ValidationMessage> getValidationMessages()
  {
    return validationMessages;
  }

  /** whether the value is valid; by default every value is */
  public boolean isValidValue(String value)
  {
    return true;
  }

  /** this value type as the features of the class it implements */
  @SuppressWarnings("rawtypes")
  public List<IMetaDataEnabledFeature> getFeatureAdapters(Class processingFeature)
  {
    List<IMetaDataEnabledFeature> features = new ArrayList<>();
    if (processingFeature != null && processingFeature.isInstance(this))
    {
      features.add(this);
    }
    return features;
  }
}
