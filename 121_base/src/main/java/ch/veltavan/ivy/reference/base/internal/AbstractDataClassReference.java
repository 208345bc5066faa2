/*
 * Base for references to data classes. Id, name, resource and namespace are taken from the data
 * class at construction. The value is cached in a transient field and reloaded when it is missing
 * or out of sync. Outgoing references come from scanning field types, and incoming ones from
 * visiting the whole project.
 */
package ch.veltavan.ivy.reference.base.internal;

import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.reference.base.internal.impl.ProjectReference;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

@SuppressWarnings("restriction")
public abstract class AbstractDataClassReference extends AbstractResourceReference {

  /**
   * Being transient, the value is dropped on serialization, and getValue reloads it on demand
   * afterwards.
   */
  protected transient IDataClass fDataClass;

  protected AbstractDataClassReference(ProjectReference projectReference,
      IDataClass dataClass) {
    super(dataClass.getName(), dataClass.getSimpleName(), projectReference,
        dataClass.getResource(), dataClass.getNamespace());
    fDataClass = dataClass;
  }

  @Override
  public IDataClass getValue() throws ReferenceException {
    // Reloads from the project's data class manager when the cache is null or no longer
    // synchronous; a load failure becomes a ReferenceException naming the class.
    if (fDataClass == null || !fDataClass.isSynchron()) {
      try {
        fDataClass = IProjectDataClassManager.of(getIvyProject().project())
          .getDataClass(getResource());
      }
      catch(ResourceDataModelException ex) {
        throw new ReferenceException("Could not load data class '" + getName() + "'", ex);
      }
    }
    return fDataClass;
  }

  @Override
  protected void addReferences(List<AbstractReference> referencesList, ReferenceKind kind) throws ReferenceException {
    switch (kind) {
      case DATA_CLASS:
      case ENTITY_CLASS:
        for (IDataClassField field : getValue().getFields()) {
          // Splitting on "<", "," and ">" separates generic arguments: "java.util.Map<String,
          // a.b.Person>" yields "java.util.Map", "String" and " a.b.Person". Only tokens
          // containing a dot are trimmed and passed on, so unqualified names like String are
          // skipped.
          for (String typeName : StringUtils.split(field.getType(), "<,>")) {
            if (Strings.CS.contains(typeName, ".")) {
              typeName = typeName.trim();
              ReferenceUtil.addDataClassReference(referencesList, typeName, kind, getIvyProject());
            }
          }
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void addInverseReferences(List<AbstractReference> inverseReferencesList) throws ReferenceException {
    // Incoming references are collected by deep-visiting this reference's project with a collector
    // that records the references pointing here.
    new InverseProjectReferenceCollectorVisitor(inverseReferencesList, this).visitProject(getProjectReference(), true);
  }
  
}
