package ch.veltavan.ivy.datawrapper.infoprovider;

/**
 * This is a marker Interface for all wrappers, which provide access to 
 * Data Wrappers of an Ivy-Process Element.
 * 
 */
public interface IInfoProvider {
}
