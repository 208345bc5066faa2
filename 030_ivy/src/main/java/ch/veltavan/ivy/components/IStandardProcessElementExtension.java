package ch.veltavan.ivy.components;

import ch.veltavan.ivy.process.element.IBpmnIconFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;

/**
 * Whoever calls openProcessElementsExtensionModule must close the returned stream.
 */
public interface IStandardProcessElementExtension
{
  /**
   * Gets the name of an element extension.
   */
  String getName();
  
  /**
   * Opens the extension definition module.
   */
  InputStream openProcessElementsExtensionModule() throws IOException;

  /**
   * Creates the BPMN icon of an element of the extension, or returns <code>null</code> to get the
   * default icon.
   */
  @Deprecated
  Icon createBpmnIcon(IBpmnIconFactory factory, String iconName);
}
