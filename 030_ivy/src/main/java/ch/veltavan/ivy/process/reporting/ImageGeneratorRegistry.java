package ch.veltavan.ivy.process.reporting;

/**
 * <p>
 * This class gives access to convert a process {@link ch.veltavan.ivy.components.ZObject} to an image
 * </p>
 * 
 * <p>
 * At least {@link ImageGeneratorRegistry#setProcessImageGenerator(IProcessImageGenerator)} must be used for the
 * conversion
 * </p>
 */
public class ImageGeneratorRegistry
{

  /**
   * One generator serves the whole JVM. It is null until setProcessImageGenerator is called, and
   * each later call replaces it.
   */
  private static IProcessImageGenerator processImageGenerator;

  /**
   * @return the registered, current image generator
   */
  public static IProcessImageGenerator getProcessImageGenerator()
  {
    return processImageGenerator;
  }

  /**
   * @param generator can be used to create a simple image
   */
  public static void setProcessImageGenerator(IProcessImageGenerator generator)
  {
    processImageGenerator = generator;
  }


}
