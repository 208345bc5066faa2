package ch.veltavan.ivy.pagedesigner.extensions.utils;

/**
 * All of the type of messages.
 */
public enum MessageType {

  /**
   * The message for displaying information.
   */
  INFORMATION,

  /**
   * The message for displaying warning.
   */
  WARNING,

  /**
   * The message for displaying error.
   */
  ERROR;

}
