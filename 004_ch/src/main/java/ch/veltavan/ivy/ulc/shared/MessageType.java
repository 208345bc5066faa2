/*
 * Lists message kinds, each carrying a string id; COPY_TO_CLIPBOARD is the only one.
 */
package ch.veltavan.ivy.ulc.shared;

public enum MessageType
{
  COPY_TO_CLIPBOARD("copyToClipboard");

  private String fMessageId;

  MessageType(String messageId)
  {
    fMessageId = messageId;
  }

  public String getMessageId()
  {
    return fMessageId;
  }
}
