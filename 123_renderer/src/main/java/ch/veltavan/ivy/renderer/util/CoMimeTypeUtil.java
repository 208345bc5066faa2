/*
 * Looks up a content-object MIME type, either by following a stored value to its content object's
 * type or by reading a response's content type with any parameters cut off.
 */
package ch.veltavan.ivy.renderer.util;

import ch.veltavan.ivy.cm.CoMimeType;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IResponse;

public class CoMimeTypeUtil
{
  static public CoMimeType getMimeType(IContentObjectValue value) throws PersistencyException
  {
    return value.getContentObject().getContentObjectType().getMimeType();
  }

  static public CoMimeType getMimeType(IResponse response)
  {
    String theCompleteMimeTypeName = response.getContentType();
    // strip parameters such as "; charset=..." from the content type
    int pos = theCompleteMimeTypeName.indexOf( ';' );
    if (pos >= 0)
    {
      // For example "text/html; charset=UTF-8" becomes "text/html", with no trimming of the space
      // before the semicolon.
      theCompleteMimeTypeName = theCompleteMimeTypeName.substring( 0, pos );
    }
    return CoMimeType.getValueFor( theCompleteMimeTypeName );
  }

}
