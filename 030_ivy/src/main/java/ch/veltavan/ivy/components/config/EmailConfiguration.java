/*
 * Typed view of e-mail settings kept in an Anything store under Aspects keys: each setter writes
 * one key and each getter reads it back, with text values falling back to an empty string. The
 * missing-attachments flag is kept as text, and the attachments as a list of file names.
 */
package ch.veltavan.ivy.components.config;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.components.more.Aspects;

public class EmailConfiguration {

  private final Anything fAnything;

  public EmailConfiguration() {
    fAnything = new Anything("");
  }
  
  /**
   * The given store is assigned directly, not copied, so writes through this object show up in it
   * and changes made elsewhere show up here.
   */
  public EmailConfiguration(Anything internalDataStore) {
    fAnything = internalDataStore;
  }

  public String getSubject() {
    return fAnything.safeGet(Aspects.EMAIL_SUBJECT).asString("");
  }

  public void setSubject(String text) {
    fAnything.put(Aspects.EMAIL_SUBJECT, text);
  }
  
  public String getFrom() {
    return fAnything.safeGet(Aspects.EMAIL_FROM).asString("");
  }
  
  public void setFrom(String from) {
    fAnything.put(Aspects.EMAIL_FROM, from);
  }
  
  public String getReplyTo() {
    return fAnything.safeGet(Aspects.EMAIL_REPLY_TO).asString("");
  }
  
  public void setReplyTo(String replyTo) {
    fAnything.put(Aspects.EMAIL_REPLY_TO, replyTo);
  }
  
  public String getTo() {
    return fAnything.safeGet(Aspects.EMAIL_TO).asString("");
  }
  
  public void setTo(String to) {
    fAnything.put(Aspects.EMAIL_TO, to);
  }
  
  public String getCC() {
    return fAnything.safeGet(Aspects.EMAIL_CC).asString("");
  }
  
  public void setCC(String cc) {
    fAnything.put(Aspects.EMAIL_CC, cc);
  }
  
  public String getBCC() {
    return fAnything.safeGet(Aspects.EMAIL_BCC).asString("");
  }
  
  public void setBCC(String bcc) {
    fAnything.put(Aspects.EMAIL_BCC, bcc);
  }
  
  public void setMessageContent(String message) {
    fAnything.put(Aspects.EMAIL_MESSAGE, message);
  }
  
  public String getMessageContent() {
    return fAnything.safeGet(Aspects.EMAIL_MESSAGE).asString("");
  }
  
  public boolean getExceptionMissingAttachments() {
    // The flag is stored as "true" or "false" and falls back to "false". Boolean.parseBoolean
    // turns any text other than a case-insensitive "true" into false.
    String throwExc = fAnything.safeGet(Aspects.EMAIL_EXCEPTION_MISSING_ATTACHMENTS).asString("false");
    return Boolean.parseBoolean(throwExc);
  }
  
  public void setExceptionMissingAttachments(boolean throwExceptionMissingAttachment) {
    fAnything.put(Aspects.EMAIL_EXCEPTION_MISSING_ATTACHMENTS, String.valueOf(throwExceptionMissingAttachment));
  }
  
  public String[] getAttachments() {
    // Copies each list element into a new array in stored order, reading it as text with an empty
    // string as fallback.
    Anything fileList = fAnything.safeGet(Aspects.EMAIL_ATTACHMENTS);
    String[] attachments = new String[fileList.size()];
    for (int i=0; i<fileList.size(); i++) {
        attachments[i] = fileList.get(i).asString("");
    }
    return attachments;
  }
  
  public void setAttachments(String[] fileNames) {
    // Builds a fresh list and puts it under the key, so the previous attachments are replaced as a
    // whole, not extended.
    Anything fileNameList = new Anything();
    for (String oneFile : fileNames) {
        fileNameList.append(oneFile);
    }
    fAnything.put(Aspects.EMAIL_ATTACHMENTS, fileNameList);
  }
}
