package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.Properties;

/**
 * Provides access to dialog basic configuration information.
 * <p>
 * This is the central interface for all Dialog process elements and their needs
 * concerning the contained information that is not mapped by the action table
 * or the simple name information. This can be template url and other
 * information.
 * </p>
 * <p>
 * This is the base interface of all dialog information providers and should be
 * extended for special dialog element needs.
 * </p>
 */
public interface IDialogSimpleInfo extends IElementInfo, IDataWrapperBase
{

	/**
	 * Retrieves the templateURL of the dialog.
	 * @return String
	 */
    String getTemplateURL();

    /**
     * Sets the link properties of the dialog.
     * @param i_linkProperties
     */
    void setLinkProperties(Properties i_linkProperties);

    /**
     * Retrieves the link properties of the dialog.
     * @return Properties
     */
    Properties getLinkProperties();

    /**
     * Communicates the template url of the dialog to the
     * data wrapper.
     * @param i_value
     */
    void setTemplateURL(String i_value);

    /**
    * Returns the in objects name.
    * @return String the name of the inObject parameter.
    */
   String getInObjectName();


    /**
    * Returns the type of the inObjects parameter.
    * @return IIvyClass
    */
   IIvyClass<?> getInObjectType();
}
