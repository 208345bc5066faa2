/*
 * Describes a column type by its JDBC code and name. It classifies the type into overlapping value
 * categories such as numeric, string or temporal, and maps it to the scripting class that
 * represents its values.
 */
package ch.veltavan.ivy.db.adapter;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

public interface DbType
{
  int type();
  String name();
  boolean numeric();
  boolean binary();
  boolean string();
  boolean date();
  boolean time();
  boolean dateTime();
  boolean fixedPointNumber();
  boolean lob();
  boolean bool();
  boolean longValue();
  boolean doubleValue();

  IIvyClass<?> ivyType(IIvyScriptClassRepository scriptRepo);
}
