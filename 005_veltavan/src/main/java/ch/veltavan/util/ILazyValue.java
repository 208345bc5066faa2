package ch.veltavan.util;

/**
 * A value that is computed only when it is asked for.
 */
public interface ILazyValue
{
  Object getValue();
}
