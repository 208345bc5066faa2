package ch.veltavan.ivy;

/**
 * Constants for error messages or parameter name to prevent spelling. <p> Implementation Note :
 * Constants seems restricted in member structure. Thats why they are implemented in an own interface.
 */

public interface ErrorConstants
{
	/**********************************************************************************************************
	 * ERROR AREA
	 *********************************************************************************************************/
	/**
	 * Errors occured while downloading or uploading persistence unit respectively data source
	 */
	public interface JPA
	{
		/**
		 * The values are parameter names, not message texts. Code that looks up a parameter uses
		 * the string value, so change the value and the constant name together.
		 */
		String PERSISTENCE_UNIT = "PersistenceUnit";
		String DATA_SOURCE = "DataSource";

		/**
		 * The operation which failed.
		 * e.g. "save new entity", "update entity"
		 */
		String OPERATION = "PersistenceOperation";
	}

	/**
	 * Errors occurred while connecting to a jdbc data base.
	 */
	public interface DB {
		/** the type and URL to the target system */
		String CONNECTION_URL = "ExternalSystemUrl";
		/** the user account to connect to the target system */
		String USER_NAME = "ExternalSystemUserName";
	}

	/**
	 * The parameter name under which a web service fault text is kept.
	 */
	public interface Webservice
	{
		String FAULT_STRING = "WebServiceFaultString";
	}
}
