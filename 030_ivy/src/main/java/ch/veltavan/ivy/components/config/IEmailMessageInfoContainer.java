package ch.veltavan.ivy.components.config;

import ch.veltavan.anything.Anything;

/**
 * Body text and attachment names of an e-mail, alongside the inner Anything container.
 */
public interface IEmailMessageInfoContainer
{

	public abstract void setMessageContent(String messageContent);

	/**
	 * @return Returns the messageContent.
	 */
	public abstract String getMessageContent();

	/**
	 * Get the inner Anything container.
	 * @return anythingContainer
	 */
	public abstract Anything getAnythingContainer();

	/**
	 * @return names of attachments
	 */
	public abstract String[] getAttachments();

	/**
	 * @param attachments names of attachments
	 */
	public abstract void setAttachments(String[] attachments);

}
