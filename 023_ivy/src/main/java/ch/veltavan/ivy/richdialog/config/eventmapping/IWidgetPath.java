package ch.veltavan.ivy.richdialog.config.eventmapping;

import ch.veltavan.checking.InvalidFormatException;

import com.solvozo.base.application.ULCComponent;

/**
 * <p>
 * Immutable bean class for defining a visual RichDialog event trigger for something like a remote event.
 * </p><p>
 * Instances can be retrieved through the {@link AbstractWidgetPathFactory} singleton instance.
 * </p>
 */
public abstract class IWidgetPath
{
  /** Root placeholder matching any root */
  public static final String ANY_ROOT = "_";
  
  /** Something that can be plugged into another panel. */
  public static final String PLUG = "~";
  /** Field operator. */
  public static final Character OP_FIELD = '.';
  /** Child operator. */
  public static final Character OP_CHILD = '|';

  /**
   * Returns true if this path refers to a pluggable container
   */
  public abstract boolean isPluggable();
  /**
   * Returns <code>true</code> when this instance is relative.
   */
  public abstract boolean isRelative();
  
  /**
   * Returns one part of this path. The first part is at index position 0.
   * 
   * @return the part at the given index. See {@link #getLength()} for range
   *         checking.
   * @throws IndexOutOfBoundsException
   *           if the given index is out of range
   */
  public abstract String getPart(int index) throws IndexOutOfBoundsException;
  /**
   * @return the number of parts of this path
   */
  public abstract int getLength();
  /**
   * Returns this path without the last part.
   */
  public abstract IWidgetPath getParentPath();
  /**
   * Returns a {@link IWidgetPath} which will be handled as a remainder of other path.
   */
  public abstract IWidgetPath getRemainder();
  /**
   * see also {@link IWidgetPath#mount(IWidgetPath, String, char)}
   * @param key
   *          name of the container component
   * @param separator
   */
  public abstract IWidgetPath getChildPath(String key, char separator) throws InvalidFormatException;
   
  /**
   * Mounts this {@link IWidgetPath} (receiver itself) under given path.
   * 
   * @see AbstractWidgetPathFactory#createWidgetPath(ULCComponent)
   * 
   * @param mp wanted mountpoint (may be <code>null</code>)
   * @param anchor id of the related plug container (may be <code>null</code>)
   * @param sep any valid separator known by the implementation
   * 
   * @return instance of {@link IWidgetPath} being built by the given mounting parameters
   */
  public abstract IWidgetPath mount(IWidgetPath mp, String anchor, char sep) throws WidgetPathException;
  /**
   * Returns a filter expression which is used for searching events.
   * 
   * @return filter expression
   */
  public abstract String getFilterExpression();
  
  /**
   * Navigates from the given {@link ULCComponent} to a component according to the specification of this path.
   * 
   * @param component {@link ULCComponent} to start the navigation from
   * @return the component reference that was found for this path
   * @throws WidgetPathException
   *          if the component cannot be found
   */
  public abstract ULCComponent navigate(ULCComponent component) throws WidgetPathException;

  /**
   * Delegates {@link Object#equals(Object)} to {@link #equalsInternal(Object)}.
   */
  @Override
  public final boolean equals(Object obj) {
    // Final, so all equality goes through equalsInternal. Subclasses override that method, never
    // this one.
    return equalsInternal(obj);
  }

  /**
   * Receives the raw argument, including null and objects of other classes, and must handle both.
   */
  protected abstract boolean equalsInternal(Object obj);

  /**
   * Delegates {@link Object#hashCode()} to {@link #hashCodeInternal()}.
   */
  @Override
  public final int hashCode() {
    // Final. hashCodeInternal must return equal values for paths that equalsInternal treats as
    // equal, or paths used as hash keys will not be found.
    return hashCodeInternal();
  }

  protected abstract int hashCodeInternal();

  /**
   * Delegates {@link Object#toString()} to {@link #toStringInternal()}.
   */
  @Override
  public final String toString() {
    // Final, so the text form comes only from toStringInternal.
    return toStringInternal();
  }
  
  protected abstract String toStringInternal();
}
