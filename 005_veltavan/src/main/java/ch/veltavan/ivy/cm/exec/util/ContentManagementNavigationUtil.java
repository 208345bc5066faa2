package ch.veltavan.ivy.cm.exec.util;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.internal.ContentObjectValueImpl;
import ch.veltavan.util.io.resource.FileResource;

public final class ContentManagementNavigationUtil {

  /**
   * Accepts only ContentObjectValueImpl instances; any other implementation fails here with a
   * ClassCastException.
   */
  public static FileResource toResource(ContentObjectValue cov) {
    return ((ContentObjectValueImpl)cov).file();
  }
}
