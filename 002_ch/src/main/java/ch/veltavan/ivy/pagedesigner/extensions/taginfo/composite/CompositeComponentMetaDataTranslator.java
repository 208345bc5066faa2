/*
 * Translates JSF namespace metadata into entities for Ivy component and JSF composite component
 * namespaces, adding value-type traits to each attribute. translate first looks up the Facelet tag
 * record for the namespace being merged and stores it in fTagRecord, then lets the superclass
 * build the tag and attribute entities. After the superclass has created attribute entities, each
 * attribute gets either the start-method value type, for startMethod on an Ivy component, or
 * traits derived from the Java type declared in the tag record, falling back to java.lang.Object.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.composite;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.TraitFactory;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.attributevalues.StartMethodType;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.valueType.TaglibValueTypeConverter;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;
import ch.veltavan.log.Logger;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jst.jsf.common.internal.managedobject.ObjectManager;
import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.Trait;
import org.eclipse.jst.jsf.common.metadata.internal.IMetaDataModelMergeAssistant;
import org.eclipse.jst.jsf.common.metadata.internal.IMetaDataSourceModelProvider;
import org.eclipse.jst.jsf.common.runtime.internal.view.model.common.ITagAttribute;
import org.eclipse.jst.jsf.common.runtime.internal.view.model.common.ITagElement;
import org.eclipse.jst.jsf.common.runtime.internal.view.model.common.Namespace;
import org.eclipse.jst.jsf.core.metadata.internal.INamespaceModelProvider;
import org.eclipse.jst.jsf.core.metadata.internal.NamespaceMetaDataTranslator;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.FaceletTagIndex;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.IFaceletTagRecord;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.IProjectTaglibDescriptor;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTag;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTagAttribute;

public class CompositeComponentMetaDataTranslator extends NamespaceMetaDataTranslator
{
  private static final Logger LOGGER = Logger.getLogger(CompositeComponentMetaDataTranslator.class);

  /**
   * Set by each translate call before the superclass runs and read while attribute entities are
   * created; null when the taglib descriptor could not be obtained.
   */
  private IFaceletTagRecord fTagRecord;

  @Override
  public void translate(IMetaDataModelMergeAssistant assistant)
  {
    prepareFaceletTagRecord(assistant);
    super.translate(assistant);
  }


  private void prepareFaceletTagRecord(IMetaDataModelMergeAssistant assistant)
  {
    // The project is taken from the merged model's context; the taglib descriptor is then fetched
    // for it from the workspace-wide Facelet tag index.
    final IProject project =
            assistant.getMergedModel().getModelContext().getAdapter(IProject.class);
    IProjectTaglibDescriptor taglibDescriptor;
    try
    {
      FaceletTagIndex faceletTagIndex = FaceletTagIndex.getInstance(project.getWorkspace());
      taglibDescriptor = faceletTagIndex.getInstance(project);
      INamespaceModelProvider modelProvider = (INamespaceModelProvider) assistant.getSourceModelProvider();
      Namespace namespace = modelProvider.getNamespace();
      // The record is chosen by the namespace URI of the current source model provider, which
      // canTranslate has limited to namespace providers.
      fTagRecord = taglibDescriptor.getTagLibrary(namespace.getNSUri());
    }
    catch (ObjectManager.ManagedObjectException e)
    {
      LOGGER.warn("Cannot get TaglibDescriptor of project '" + project.getName() +"'", e);
      // Clearing the record makes getAttributeJavaType return java.lang.Object for every
      // attribute.
      fTagRecord = null;
    }
  }

  @Override
  protected void createAttributeEntities(Entity tagEntity, ITagElement tagElement)
  {
    // The superclass must run first because the traits are attached to the attribute entities it
    // creates.
    super.createAttributeEntities(tagEntity, tagElement);

    createAttributeValueTypeTraits(tagEntity, tagElement);
  }

  private void createAttributeValueTypeTraits(Entity tagEntity, ITagElement tagElement)
  {
    Collection<? extends ITagAttribute> values = tagElement.getAttributes().values();
    for (ITagAttribute tagAttribute : values)
    {
      // Attributes without a matching entity under the tag entity receive no traits.
      final Entity attributeEntity = findAttributeEntityForTagEntity(tagEntity, tagAttribute.getName());
      if (attributeEntity != null)
      {
        // Only an attribute literally named startMethod on an Ivy component namespace gets the
        // StartMethodType trait, whose validation accepts any value; every other attribute,
        // including startMethod on composite namespaces, gets traits converted from its declared
        // Java type.
        if (XMLNamespaceURI.isNamespaceOfIvyComponent(tagElement.getUri()) &&
                "startMethod".equals(tagAttribute.getName())) {
          Trait valueType = TraitFactory.createValueTypeTrait(StartMethodType.ATTRIBUTE_VALUE_RUNTIME_TYPE);
          attributeEntity.getTraits().add(valueType);
        }
        else
        {
          String attributeJavaType = getAttributeJavaType(tagElement.getName(), tagAttribute.getName());
          attributeEntity.getTraits().addAll(TaglibValueTypeConverter.createTraitsFor(
              tagAttribute.getName(), attributeJavaType, false));
        }
      }
    }
  }
  
  /**
   * Looks up the tag by name in the cached record, scans its raw attribute list for an exact name
   * match and returns the declared type string. Example: an attribute declared with type
   * java.lang.String yields java.lang.String, while an attribute the tag does not declare yields
   * java.lang.Object.
   */
  @SuppressWarnings("unchecked")
  private String getAttributeJavaType(String tagName, String attributeName)
  {
    if (fTagRecord == null)
    {
      return Object.class.getName();
    }
    FaceletTaglibTag taglibTag = fTagRecord.getTag(tagName);
    for (Iterator<FaceletTaglibTagAttribute> it =  taglibTag.getAttribute().iterator(); it.hasNext();)
    {
      FaceletTaglibTagAttribute taglibAttribute = it.next();
      if (attributeName.equals(taglibAttribute.getName()))
      {
        return taglibAttribute.getType();
      }
    }
    return Object.class.getName();
  }

  /**
   * Accepts only namespace model providers whose URI belongs to an Ivy component or JSF composite
   * component namespace; any other kind of provider is rejected.
   */
  @Override
  public boolean canTranslate(IMetaDataSourceModelProvider modelProvider)
  {
    if (modelProvider instanceof INamespaceModelProvider)
    {
      final String namespaceUri = ((INamespaceModelProvider) modelProvider).getNamespace().
          getNSUri();
      return XMLNamespaceURI.isNamespaceOfIvyComponent(namespaceUri)
              || XMLNamespaceURI.isNamespaceOfJSFCompositeComponent(namespaceUri);
    }
    return false;
  }  
}
