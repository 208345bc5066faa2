package ch.veltavan.ivy.process.beans;

/**
 * Marker interface.
 * <p>
 * Indicates that the implementing {@link IProcessStartEventBean bean} implementation is ready for
 * running on more than one node at a time.
 * </p>
 */
public interface IMultiNodeCapable
{
}
