package ch.veltavan.ivy.designer.ui.editor;

/**
 * The interface represents modifiable entities, i.e. entities that can check
 * localiy if they can be modified.
 */
public interface IModifyable
{
  /**
   * @return <code>true</code> if the underlying resource data model of this
   *         editor can be modified <code>false</code> otherwise
   */
  boolean canModify();

  /**
   * @return <code>true</code> if the underlying resource cannot be modified at
   *         all (i.e. checkout will never be possible). In opossition to this {@link #canModify()}
   *         might return <code>false</code> in case the resource could be modified if it where opened - for example
   *         because the resource is not yet checked out but it might be checked out if the user wants so.
   */
  boolean isImmutable();
}
