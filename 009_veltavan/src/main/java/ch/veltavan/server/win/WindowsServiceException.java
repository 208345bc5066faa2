package ch.veltavan.server.win;

import ch.veltavan.util.IvyException;

/**
 * Exception which indicates that an error happened in the windows service system.
 * Inside a service implementation it indicates that an internal inconsistency occured.
 */
public class WindowsServiceException extends IvyException
{
	/**
	 * Fixed so that serialized instances stay compatible while the class fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instanciate a new WindowsServiceException
	 */
	public WindowsServiceException()
	{
	}

	/**
	 * Instanciate a new WindowsServiceException
	 * @param _message message text
	 */
	public WindowsServiceException(String _message)
	{
		super(_message);
	}
}
