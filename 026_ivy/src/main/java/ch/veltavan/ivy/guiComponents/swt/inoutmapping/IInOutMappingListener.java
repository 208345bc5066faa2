/*
 * Callback that InOutMappingModel.fireNodeChanged invokes, passing the changed node.
 */
package ch.veltavan.ivy.guiComponents.swt.inoutmapping;

public interface IInOutMappingListener
{
  void nodeChanged(Object changedNode);
}
