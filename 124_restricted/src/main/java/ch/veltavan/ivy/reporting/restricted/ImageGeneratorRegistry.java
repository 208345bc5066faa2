/*
 * Keeps one process image generator in a static slot that callers fill with the setter and read
 * with the getter.
 */
package ch.veltavan.ivy.reporting.restricted;

public class ImageGeneratorRegistry
{
  private static IProcessImageGenerator processImageGenerator;
  
  /**
   * Returns null until the setter has run.
   */
  public static IProcessImageGenerator getProcessImageGenerator()
  {
    return processImageGenerator;
  }
  
  /**
   * Replaces any earlier generator.
   */
  public static void setProcessImageGenerator(IProcessImageGenerator processImageGenerator)
  {
    ImageGeneratorRegistry.processImageGenerator = processImageGenerator;
  }
}
