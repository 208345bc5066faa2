package ch.veltavan.ivy.process.reporting;

import ch.veltavan.ivy.components.ZObject;

/**
 * <p>
 * This class gives access to convert a process {@link ZObject} to an image
 * </p>
 * <p>
 * An implementation is registered with {@link ImageGeneratorRegistry#setProcessImageGenerator(IProcessImageGenerator)}.
 * </p>
 */
public interface IProcessImageGenerator
{

  /**
   * Converts a ZObject to an image byte array
   * 
   * The object can be rendered to either a xpdl image or a simple image
   *
   * @param object is the {@link ZObject} of a process
   * @param isXpdlImage defines if the image should be a xpdl image
   * @return the image as a byte array
   */
  byte[] getScaledByteArrayProcessImage(ZObject object, boolean isXpdlImage);

}
