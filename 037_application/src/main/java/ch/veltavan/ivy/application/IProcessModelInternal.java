package ch.veltavan.ivy.application;

/**
 * Internal {@link IProcessModel} extensions.
 *
 * @see IProcessModel
 */
public interface IProcessModelInternal extends IProcessModel
{
  /**
   * Creates a new {@link IProcessModelVersion} for this {@link IProcessModelInternal}.
   *
   * @param pid identifier of the process model version
   * @param folderPath path of ProcessFolder in project
   * @param version of this process model
   * @param description to give more details than the name
   * @param revision internal revision
   * @param author name of who created this
   * @param comment comment at creation / modification time
   * @return a new {@link IProcessModelVersion}
   */
  IProcessModelVersion createProcessModelVersion(String pid, String folderPath, String version, String description, int revision, String author, String comment);
}
