/*
 * Extends the metadata merge assistant so that, just before each trait is passed to the
 * superclass, design-time info traits on tag entities gain one extra operation with a fixed ID in
 * their tag conversion operations. Only traits with ID "dt-info" on entities of type "tag" whose
 * convert info exists and already lists at least one operation are changed; every other trait
 * passes through unchanged.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.ivy;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.Trait;
import org.eclipse.jst.jsf.common.metadata.internal.MetaDataModel;
import org.eclipse.jst.jsf.common.metadata.internal.MetaDataModelMergeAssistantImpl;
import org.eclipse.jst.pagedesigner.dtmanager.dtinfo.DTInfo;
import org.eclipse.jst.pagedesigner.dtmanager.dtinfo.DTInfoFactory;
import org.eclipse.jst.pagedesigner.dtmanager.dtinfo.Operation;
import org.eclipse.jst.pagedesigner.dtmanager.dtinfo.TagConvertInfo;

class IvyTaglibraryMergeAssistant extends MetaDataModelMergeAssistantImpl
{
  IvyTaglibraryMergeAssistant(MetaDataModel model)
  {
    super(model);
  }

  @Override
  public boolean addTrait(Entity entity, Trait trait)
  {
    // The operation is appended before the superclass call, so the modified value is the one that
    // gets merged.
    appendCmsExpandOperationToDomTreeContributions(entity, trait);
    return super.addTrait(entity, trait);
  }

  private void appendCmsExpandOperationToDomTreeContributions(Entity entity, Trait trait)
  {
    boolean isTag = "tag".equals(entity.getType());
    boolean hasDomTreeInfo = "dt-info".equals(trait.getId());
    if (isTag && hasDomTreeInfo)
    {
      // The trait value is cast to DTInfo; a value of another type throws ClassCastException.
      DTInfo dtInfo = (DTInfo) trait.getValue();
      TagConvertInfo convertInfo = dtInfo.getTagConvertInfo();
      if (convertInfo == null)
      {
        return;
      }

      EList<Operation> operations = convertInfo.getOperations();
      // An empty list is left alone, so tags without conversion operations never gain the extra
      // operation.
      if (operations.isEmpty())
      {
        return;
      }

      Operation ivyCmsExpandOperation = DTInfoFactory.eINSTANCE.createOperation();
      ivyCmsExpandOperation.setId("ch.veltavan.ivy.pagedesigner.extensions.ExpandCMSOperation");
      // Added at the end of the list, after the tag's existing operations.
      operations.add(ivyCmsExpandOperation);
    }
  }
}
