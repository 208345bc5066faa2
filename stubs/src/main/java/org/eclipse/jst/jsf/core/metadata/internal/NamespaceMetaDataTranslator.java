// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.core.metadata.internal;

import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.MetadataFactory;
import org.eclipse.jst.jsf.common.metadata.Model;
import org.eclipse.jst.jsf.common.metadata.internal.IMetaDataModelMergeAssistant;
import org.eclipse.jst.jsf.common.metadata.internal.IMetaDataSourceModelProvider;
import org.eclipse.jst.jsf.common.metadata.internal.MetaDataModel;
import org.eclipse.jst.jsf.common.runtime.internal.view.model.common.ITagAttribute;
import org.eclipse.jst.jsf.common.runtime.internal.view.model.common.ITagElement;
import org.eclipse.jst.jsf.common.runtime.internal.view.model.common.Namespace;

/** Turns a tag library (namespace) into metadata: an entity per tag, a child entity per attribute. */
public class NamespaceMetaDataTranslator
{
  public boolean canTranslate(IMetaDataSourceModelProvider modelProvider)
  {
    return modelProvider instanceof INamespaceModelProvider;
  }

  public void translate(IMetaDataModelMergeAssistant assistant)
  {
    if (!(assistant.getSourceModelProvider() instanceof INamespaceModelProvider provider)
            || provider.getNamespace() == null)
    {
      return;
    }
    Namespace namespace = provider.getNamespace();
    MetaDataModel merged = assistant.getMergedModel();
    if (merged.getRoot() == null)
    {
      Model root = MetadataFactory.eINSTANCE.createModel();
      root.setId(namespace.getNSUri());
      root.setType("tagFile");
      merged.setRoot(root);
    }
    for (ITagElement tagElement : namespace.getViewElements())
    {
      Entity tag = MetadataFactory.eINSTANCE.createEntity();
      tag.setId(tagElement.getName());
      tag.setType("tag");
      Entity tagEntity = assistant.addEntity(merged.getRoot(), tag);
      createAttributeEntities(tagEntity, tagElement);
    }
  }

  /** adds an attribute entity per declared attribute that the tag entity doesn't have yet */
  protected void createAttributeEntities(Entity tagEntity, ITagElement tagElement)
  {
    for (ITagAttribute attribute : tagElement.getAttributes().values())
    {
      boolean present = false;
      for (Entity child : tagEntity.getChildEntities())
      {
        present |= attribute.getName().equals(child.getId());
      }
      if (!present)
      {
        Entity attributeEntity = MetadataFactory.eINSTANCE.createEntity();
        attributeEntity.setId(attribute.getName());
        attributeEntity.setType("attribute");
        tagEntity.getChildEntities().add(attributeEntity);
      }
    }
  }

  /** the attribute entity of the tag entity with the name, or null */
  protected Entity findAttributeEntityForTagEntity(Entity tagEntity, String attributeName)
  {
    for (Entity child : tagEntity.getChildEntities())
    {
      if (attributeName.equals(child.getId()))
      {
        return child;
      }
    }
    return null;
  }
}
