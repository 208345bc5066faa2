package ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.modules;

/**
 * Writes every bean of a project class with an id the first time it occurs in a process data value
 * and as that id each further time, so shared objects stay shared and cyclic graphs can be written.
 * It is the module that the business data store uses; its root type hint is kept per thread by
 * that module.
 */
public class ReferenceByIdModule
        extends ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules.ReferenceByIdModule
{
}
