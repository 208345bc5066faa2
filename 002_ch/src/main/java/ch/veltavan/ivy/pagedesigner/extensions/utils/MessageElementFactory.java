/*
 * Builds styled HTML message elements to display beside a host node, created in the host's own
 * document. A validation result is first mapped to a MessageType. Then a button element is created
 * with the base message style and the host's id, and the type's style is appended to that base
 * style. The element is created but not inserted, so the caller must attach it.
 */
package ch.veltavan.ivy.pagedesigner.extensions.utils;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public final class MessageElementFactory {

  /**
   * Holds the id of the host element on the message element, linking the message back to its host;
   * it is empty when the host has no id attribute.
   */
  public static final String ATTR_MESSAGE_ELEMENT = "message_element";

  private MessageElementFactory() {
  }

  /**
   * Generate css style with html tag according to the message type.
   * 
   * @param type
   * @param hostNode
   * @param message
   * @return the styled message element
   */
  public static Element createMessageElement(MessageType type, Node hostNode, String message) {

    Element messageElement = generateMessageElement(hostNode, message);

    String currentStyle = messageElement.getAttribute("style");

    // Appending after the base style lets the warning and error border-color override the silver
    // border of MESSAGE_ELEMENT_STYLE, since later declarations win in inline CSS.
    StringBuilder newStyle = new StringBuilder(currentStyle);
    switch (type) {
      case INFORMATION:
        newStyle.append(IStyleConstants.INFORMATION_STYLE);
        break;
      case WARNING:
        newStyle.append(IStyleConstants.WARNING_STYLE);
        break;
      case ERROR:
        newStyle.append(IStyleConstants.ERROR_STYLE);
        break;
      default:
        throw new UnsupportedOperationException("The type" + type + "is not supported");
    }
    
    messageElement.setAttribute("style", newStyle.toString());

    return messageElement;
  }

  private static Element generateMessageElement(Node hostNode, String message) {
    Document document = hostNode.getOwnerDocument();
    Element messageElement = document.createElement("button");
    messageElement.setAttribute("style", IStyleConstants.MESSAGE_ELEMENT_STYLE);
    // Only element hosts get the back-reference attribute; other node types, such as text nodes,
    // leave it unset.
    if (hostNode instanceof Element) {
      messageElement.setAttribute(ATTR_MESSAGE_ELEMENT, ((Element)hostNode).getAttribute("id"));
    }
    Text messageText = document.createTextNode(message);
    messageElement.appendChild(messageText);
    return messageElement;
  }

  /**
   * Creates the message element for the given validation result.
   *
   * @param validationResult
   * @param element
   */
  public static Element createMessageElement(ValidationResult validationResult, Element element) {

    String message = validationResult.getMessage();
    MessageType messageType = getMessageType(validationResult);

    return MessageElementFactory.createMessageElement(messageType, element, message);

  }

  /**
   * Any level other than WARNING and ERROR falls back to INFORMATION, so every result gets a
   * displayable type.
   */
  private static MessageType getMessageType(ValidationResult validationResult) {

    MessageType type;
    switch (validationResult.getLevel()) {     
      case WARNING:
        type = MessageType.WARNING;
        break;
      case ERROR:
        type = MessageType.ERROR;
        break;
      default:
        type = MessageType.INFORMATION;
        break;
    }
    
    return type;
  }
}
