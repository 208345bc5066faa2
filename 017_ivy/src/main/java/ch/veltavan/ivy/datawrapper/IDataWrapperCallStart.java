package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;

/**
 * Commmon interface for the call start element.
 * <p>
 * The interface is used to simplify the access to the part of the datawrapper 
 * which provides information about the called start element.
 */
public interface IDataWrapperCallStart {

    /**
     * retrieves the information of the call parameters
     * @return IActionCallInfo
     */
    public IActionCallInfo getCallInfo();
    /**
     * retrieves the information of the response parameters
     * @return IActionTableInfo
     */
    public IActionTableInfo getResponseInfo();
    /**
     * Returns the called start zObject
     */
    public ZObject getCalledStartElement();
    
    /**
     * Exposes the called start zObjects name and role
     * @return {@link INameInfoSimple}
     */
    public INameInfoSimple getNameInfo();
}
