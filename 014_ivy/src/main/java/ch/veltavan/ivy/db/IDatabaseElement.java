/*
 * Identifies a process element that runs SQL by its element id, statement text and process model
 * version.
 */
package ch.veltavan.ivy.db;

import ch.veltavan.ivy.application.IProcessModelVersion;

public interface IDatabaseElement
{
  
  public String getProcessElementId();
  
  public String getSql();
  
  public IProcessModelVersion getProcessModelVersion();
  
}
