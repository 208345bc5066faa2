package ch.veltavan.ivy.components;

import java.io.IOException;
import java.io.InputStream;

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
}
