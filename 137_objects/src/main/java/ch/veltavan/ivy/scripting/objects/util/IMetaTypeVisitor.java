package ch.veltavan.ivy.scripting.objects.util;

import java.util.List;

/**
 * A visitor for visiting {@link MetaType} trees.
 *
 * @param <R> the result type of the visitor
 */
public interface IMetaTypeVisitor<R> {

  /**
   * Called if the {@link MetaType MetaType} is NULL.
   *
   * @return a result
   */
  public R visitNull();

  /**
   * Called if the {@link MetaType MetaType} represents a Java type.
   *
   * @param java
   *          the meta type of the Java type
   *
   * @return a result
   */
  public <T> R visitJava(MetaType.MetaTypeJava<T> java);

  /**
   * Called if the {@link MetaType MetaType} represents a {@link List list} of a member type.
   *
   * @param list
   *          the meta type of the {@link List list}
   *
   * @return a result
   */
  public <L extends List<M>, M> R visitList(MetaType.MetaTypeList<L, M> list);

  /**
   * Called if the {@link MetaType MetaType} represents a tuple of other {@link MetaType meta types}.
   *
   * @param tuple
   *          the meta type of the tuple
   *
   * @return a result
   */
  public R visitTuple(MetaType.MetaTypeTuple tuple);
}
