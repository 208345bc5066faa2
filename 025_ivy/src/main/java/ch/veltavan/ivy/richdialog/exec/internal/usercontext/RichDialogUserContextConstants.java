package ch.veltavan.ivy.richdialog.exec.internal.usercontext;

/**
 * String keys used inside Anything context data. The class is not meant to be instantiated.
 */
public class RichDialogUserContextConstants {
	/**
	 * call parent key in anything
	 */
	public static final String ANYTHING_KEY_RDCALL_PARENT_KEY = "internal.rdCall";

	private RichDialogUserContextConstants() {
		// avoid instantiation
	}
}
