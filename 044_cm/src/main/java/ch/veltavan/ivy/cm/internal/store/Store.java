/*
 * Defines the operations a content store provides on slash-separated URIs: listing children and
 * values, checking existence, deleting a subtree, reading per-locale timestamps and resolving a
 * backing file.
 */
package ch.veltavan.ivy.cm.internal.store;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.util.io.resource.FileResource;

import java.time.Instant;
import java.util.List;
import java.util.Locale;

public interface Store {

   List<ContentObject> getChildren(String uri);
   
   List<ContentObjectValue> getValues(ContentObject co, String uri);
   
   boolean exists(String uri);
   
   void deleteParent(String uri);
   
   Instant timestamp(String uri, Locale locale);

   FileResource file(String uri, Locale locale, String extension);

}
