package ch.veltavan.ivy.scripting.dataclass.inoutmapping;

/**
 * Interface for listeners of an InOutModel
 */
public interface IInOutMappingListener {
  /**
   * This method gets called, when the value of an InOutMappingNode has
   * changed.
   *
   * @param changedNode that was changed by the user
   */
  void nodeChanged(Object changedNode);
}
