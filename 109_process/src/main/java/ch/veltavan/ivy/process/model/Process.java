/*
 * Root process of any kind, carrying its fully qualified name, data type and permissions; the data
 * type and permissions can both be replaced through their setters.
 */
package ch.veltavan.ivy.process.model;

import ch.veltavan.ivy.process.model.element.Documented;
import ch.veltavan.ivy.process.model.permission.ProcessPermissions;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

/**
 * A root process of any {@link ProcessKind}.
 */
public interface Process extends BaseProcess, BaseElement, Documented
{
  ProcessKind getKind();

  ProcessName getFullQualifiedName();

  QualifiedType getDataType();

  void setDataType(QualifiedType newType);
  
  ProcessPermissions getPermissions();
  void setPermissions(ProcessPermissions permissions);

}
