/*
 * Holds the tag record descriptor for one taglib URI together with the list of composite tags
 * under it. getTags returns the internal list itself, not a copy, so the model creator's remove,
 * merge and replace operations change this entry directly.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.composite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.IFaceletTagRecord.TagRecordDescriptor;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTag;

/**
 * Represents the link of a jsf taglib entry to composite component
 */
@SuppressWarnings("restriction")
public class LibEntry {

  /**
   * Created from whichever composite first produced this URI, and reused for every record later
   * built for it.
   */
  private final TagRecordDescriptor fDescriptor;
  private final List<FaceletTaglibTag> fTaglibs;

  public LibEntry(TagRecordDescriptor descriptor) {
    fDescriptor = descriptor;
    fTaglibs = new ArrayList<FaceletTaglibTag>();
  }

  public TagRecordDescriptor getDescriptor() {
    return fDescriptor;
  }

  public void addTag(FaceletTaglibTag tag) {
    fTaglibs.add(tag);
  }

  public List<FaceletTaglibTag> getTags() {
    return fTaglibs;
  }
}
