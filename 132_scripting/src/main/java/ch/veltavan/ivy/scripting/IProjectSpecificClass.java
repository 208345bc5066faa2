package ch.veltavan.ivy.scripting;

/**
 * Marker interface for marking generated classes as project specific
 */
public interface IProjectSpecificClass 
{

}
