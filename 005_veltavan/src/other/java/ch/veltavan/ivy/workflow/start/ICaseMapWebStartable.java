package ch.veltavan.ivy.workflow.start;

/**
 * A web startable contained in the CaseMap of the Ivy System.
 */
public interface ICaseMapWebStartable extends IWebStartable
{
  /**
   * The path in the case map hierarchy.
   *
   * @return the path of this web startable in the case map.
   */
  String path();
}
