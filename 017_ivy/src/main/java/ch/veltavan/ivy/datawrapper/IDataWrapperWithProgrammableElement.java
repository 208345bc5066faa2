/*
 * Gives a data wrapper one getter for its programmable-element info.
 */
package ch.veltavan.ivy.datawrapper;

public interface IDataWrapperWithProgrammableElement 
{
  public IProgrammableElementInfo getProgrammableElementInfo();
}
