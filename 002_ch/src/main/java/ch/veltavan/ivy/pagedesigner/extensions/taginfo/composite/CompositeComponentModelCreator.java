/*
 * Keeps an in-memory model of composite-component taglibs, grouped by URI, and turns changes to it
 * into taglib change events for a CompositeComponentLocator. Each URI is one namespace prefix
 * joined to a composite library name, and it maps to a LibEntry whose tag list is changed in
 * place. Every mutating step first resets fChangedURIs and then records the URIs it touched. The
 * event builders then read that list, build fresh records from all entries, and compare them
 * against the records the locator currently holds. A mutation must therefore run immediately
 * before the event build that depends on it.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.composite;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.composite.builder.CompositeComponentTagBuilder;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.IFaceletTagRecord;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.IFaceletTagRecord.TagRecordDescriptor;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.JSFResourceBasedTagRecord;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.Listener.TaglibChangedEvent;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.Listener.TaglibChangedEvent.CHANGE_TYPE;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTag;

/**
 * Creates Data model for composite components. 
 * 
 *
 */
@SuppressWarnings("restriction")
public class CompositeComponentModelCreator 
{
  /**
   * Tag lists per taglib URI; the lists are live, so remove, merge and update operations edit them
   * directly rather than replacing them.
   */
  private final Map<String, LibEntry> fLibEntries;
  /**
   * URIs touched by the most recent mutation only, because each mutating helper clears it first;
   * read by the event builders right after the mutation.
   */
  private final List<String> fChangedURIs;
  
  public CompositeComponentModelCreator()
  {
    fLibEntries = new HashMap<String, LibEntry>();
    fChangedURIs = new ArrayList<String>();
  }

  /**
   * Adds tags to the existing entries without clearing them first, then builds records for every
   * URI in the model. Because addTags resets fChangedURIs on each call, only the last composite's
   * URIs remain in it afterwards.
   */
  public Map<String, IFaceletTagRecord> createTagRecords(IIvyProject ivyProject) {
    List<CompositeResource> composites = CompositeComponentHelper.createAllCompositeResources(ivyProject);
    for (CompositeResource composite : composites) {
        addTags(composite);
    }
    return buildTagRecords();
  }
  
  public List<TaglibChangedEvent> createTagLibAddedEvents(CompositeComponentLocator locator, CompositeResource composite)
  {
    addTags(composite);
    return buildTaglibChangedEvents(locator);
  }
  
  /**
   * Rebuilds the model from scratch and compares it with the locator over the union of both key
   * sets. For example, old {A, B} and new {B, C} give REMOVED for A, CHANGED for B and ADDED for
   * C.
   */
  public List<TaglibChangedEvent> createAllTagLibChangedEvents(CompositeComponentLocator locator, IIvyProject ivyProject)
  {
    fLibEntries.clear();
    Map<String, IFaceletTagRecord> newRecords = createTagRecords(ivyProject);
    Map<String, IFaceletTagRecord> oldRecords = locator.getTagRecords();
    
    // The union is needed so that URIs present only in the old records still produce a REMOVED
    // event.
    Set<String> changedURISet = new HashSet<String>(newRecords.keySet());
    changedURISet.addAll(oldRecords.keySet());
    
    return createTaglibChangedEvents(locator, newRecords, oldRecords, changedURISet);
  }
  
  public List<TaglibChangedEvent> createTagLibRemovedEvents(CompositeComponentLocator locator, CompositeResource composite)
  {
    removeTags(composite);
    return buildTaglibChangedEvents(locator);
  }

  public List<TaglibChangedEvent> createTagLibRemovedEventsByProject(CompositeComponentLocator locator, String projectName)
  {
    removeTagsByProject(projectName);
    return buildTaglibChangedEvents(locator);
  }

  /**
   * Unlike buildTaglibChangedEvents, this emits CHANGED for every touched URI, even when one
   * side's record is missing and so is passed as null.
   */
  public List<TaglibChangedEvent> createTagLibUpdatedEvents(CompositeComponentLocator locator, Map<String, List<FaceletTaglibTag>> tagLibTags)
  {
    mergeTags(tagLibTags);
    
    List<TaglibChangedEvent> events = new ArrayList<TaglibChangedEvent>();
    if (!fChangedURIs.isEmpty()) {
        Map<String, IFaceletTagRecord> newRecords = buildTagRecords();
        Map<String, IFaceletTagRecord> oldRecords = locator.getTagRecords();

        for (String uri : fChangedURIs) {

            IFaceletTagRecord newRecord = newRecords.get(uri);
            IFaceletTagRecord oldRecord = oldRecords.get(uri);
            TaglibChangedEvent event = new TaglibChangedEvent(locator, oldRecord,
                    newRecord, CHANGE_TYPE.CHANGED);
            events.add(event);

        }
        return events;
    }
    
    return events;
  }
  
  /**
   * Collects, for each URI derived from the composite's library, the tags that belong to this
   * composite by name and project. Only URIs with at least one match are put in the map, and a
   * composite without a library name gives an empty map.
   */
  public Map<String, List<FaceletTaglibTag>> findTagLibTags(CompositeResource composite)
  {
    Map<String, List<FaceletTaglibTag>> result = new HashMap<String, List<FaceletTaglibTag>>();

    String libraryName = composite.getId().getLibraryName();

    if (libraryName == null) {
        return result;
    }

    for (String nsPrefix : XMLNamespaceURI.COMPOSITE_LIB_NS_PREFIXES) {
        final String uri = nsPrefix + libraryName;
        List<FaceletTaglibTag> taglibTags = new ArrayList<FaceletTaglibTag>();
        LibEntry libEntry = fLibEntries.get(uri);
        if (libEntry != null) {
            for (FaceletTaglibTag taglibTag : libEntry.getTags()) {
                if (hasSameResourceBetween(taglibTag, composite)) {
                    taglibTags.add(taglibTag);
                }
            }
        }

        if (!taglibTags.isEmpty()) {
            result.put(uri, taglibTags);
        }
    }

    return result;
  }

  /**
   * When nothing was touched, this returns an empty list without asking the locator for its
   * records.
   */
  private List<TaglibChangedEvent> buildTaglibChangedEvents(CompositeComponentLocator locator)
  {
    if (!fChangedURIs.isEmpty()) {
        Map<String, IFaceletTagRecord> newRecords = buildTagRecords();
        Map<String, IFaceletTagRecord> oldRecords = locator.getTagRecords();
    
        return createTaglibChangedEvents(locator, newRecords, oldRecords, fChangedURIs);
    }
    
    return Collections.emptyList();
  }
  
  private Map<String, IFaceletTagRecord> buildTagRecords() 
  {
    Map<String, IFaceletTagRecord> records = new HashMap<String, IFaceletTagRecord>();
    for (String uri : fLibEntries.keySet()) {
        LibEntry libEntry = fLibEntries.get(uri);
        // Copies the live list so that a built record does not change when later operations edit
        // the entry's tags.
        List<FaceletTaglibTag> tags = new ArrayList<FaceletTaglibTag>(libEntry.getTags());
        TagRecordDescriptor descriptor = libEntry.getDescriptor();
        JSFResourceBasedTagRecord newRecord = new JSFResourceBasedTagRecord(uri, tags, descriptor);
        records.put(uri, newRecord);
    }
    return records;
  }
  
  /**
   * Adds one tag built from the composite's view file under every namespace prefix, so a library
   * yields one entry per prefix. A later composite in the same library reuses the entry and its
   * descriptor, and no duplicate check is made.
   */
  private void addTags(CompositeResource composite) 
  {
    fChangedURIs.clear();

    String libraryName = composite.getId().getLibraryName();

    // The changed list has already been cleared at this point, so a composite without a library
    // produces no events.
    if (libraryName == null) {
        return;
    }

    for (String nsPrefix : XMLNamespaceURI.COMPOSITE_LIB_NS_PREFIXES) {

        final String uri = nsPrefix + libraryName;
        LibEntry libEntry = fLibEntries.get(uri);
        if (libEntry == null) {
            libEntry = new LibEntry(CompositeComponentHelper.createDescriptor(composite));
            fLibEntries.put(uri, libEntry);
        }
        fChangedURIs.add(uri);
        libEntry.addTag(CompositeComponentTagBuilder.buildFrom(composite
                .getViewFile()));
    }
  }

  /**
   * Only URIs where matching tags were found count as changed. The entries stay in the map even if
   * they become empty.
   */
  private void removeTags(CompositeResource composite) 
  {
    Map<String, List<FaceletTaglibTag>> tagLibTags = findTagLibTags(composite);

    Set<String> compositeURIs = tagLibTags.keySet();
    fChangedURIs.clear();
    fChangedURIs.addAll(compositeURIs);
    for (String uri : compositeURIs) {
        LibEntry libEntry = fLibEntries.get(uri);
        if (libEntry != null) {
            removeTagsFromLibEntry(libEntry, tagLibTags.get(uri));
        }
    }
  }

  /**
   * Entries emptied by this stay in the map, so their URI is still rebuilt as a record with no
   * tags and is reported as CHANGED, not REMOVED.
   */
  private void removeTagsByProject(String projectName) 
  {
    fChangedURIs.clear();
    for (String uri : fLibEntries.keySet()) {
        removeTagsFromLibEntryByProject(projectName, uri, fLibEntries.get(uri));
    }
  }

  private void mergeTags(Map<String, List<FaceletTaglibTag>> newtagLibTags) 
  {
    // Every given URI is marked changed, including ones with no entry in the model.
    Set<String> compositeURIs = newtagLibTags.keySet();
    fChangedURIs.clear();
    fChangedURIs.addAll(compositeURIs);
    for (String uri : compositeURIs) {
        LibEntry libEntry = fLibEntries.get(uri);
        if (libEntry != null) {
            mergeTagsToLibEntry(libEntry, newtagLibTags.get(uri));
        }
    }
  }
  
  private List<TaglibChangedEvent> createTaglibChangedEvents(CompositeComponentLocator locator, 
                                                             Map<String, IFaceletTagRecord> newRecords, 
                                                             Map<String, IFaceletTagRecord> oldRecords, 
                                                             Collection<String> changedURIs)
  {
    List<TaglibChangedEvent> events = new ArrayList<TaglibChangedEvent>();
    for (String uri : changedURIs) {
        TaglibChangedEvent event = createTaglibChangedEvent(locator, newRecords.get(uri), oldRecords.get(uri));
        if (event != null)
        {
          events.add(event);
        }
    }
    return events;
  }
  
  /**
   * Outcomes: new record only gives ADDED, both records give CHANGED, old record only gives
   * REMOVED, and neither gives null, which the caller drops.
   */
  private TaglibChangedEvent createTaglibChangedEvent(CompositeComponentLocator locator,
                                                      IFaceletTagRecord newRecord,
                                                      IFaceletTagRecord oldRecord) 
  {
    TaglibChangedEvent event = null;
    if (newRecord != null) {
        if (oldRecord == null) {
            event = new TaglibChangedEvent(locator,
                    oldRecord, newRecord, CHANGE_TYPE.ADDED);
        }
        else {
            event = new TaglibChangedEvent(locator,
                    oldRecord, newRecord, CHANGE_TYPE.CHANGED);
        }
    }
    else if (oldRecord != null) {
        event = new TaglibChangedEvent(locator, oldRecord,
                null, CHANGE_TYPE.REMOVED);
    }
    return event;
  }

  private void removeTagsFromLibEntry(LibEntry libEntry, 
                                      List<FaceletTaglibTag> removeTags) 
  {
    List<FaceletTaglibTag> sourceTags = libEntry.getTags();
    for (FaceletTaglibTag tagLibTag : removeTags) {
        // List.remove(Object) drops only the first element equal to each given tag.
        sourceTags.remove(tagLibTag);
    }
  }

  private void removeTagsFromLibEntryByProject(String projectName, String uri, LibEntry libEntry) 
  {
    List<FaceletTaglibTag> tags = libEntry.getTags();

    // The size before and after the removal shows whether anything was removed, so a URI is marked
    // changed only when it lost at least one tag.
    int sizeTagsBefore = tags.size();
    Iterator<FaceletTaglibTag> iterator = tags.iterator();
    while (iterator.hasNext()) {
        FaceletTaglibTag faceletTaglibTag = iterator.next();
        // The handler class field is compared with the project name here, matching the way tags
        // are tied to their composite elsewhere in this class.
        if (projectName.equals(faceletTaglibTag.getHandlerClass())) {
            iterator.remove();
        }
    }
    if (sizeTagsBefore != tags.size()) {
        fChangedURIs.add(uri);
    }
  }

  private void mergeTagsToLibEntry(LibEntry libEntry, List<FaceletTaglibTag> newTags) 
  {
    for (FaceletTaglibTag newTaglibTag : newTags) {
        mergeTaglibTag(newTaglibTag, libEntry.getTags());
    }
  }

  private void mergeTaglibTag(FaceletTaglibTag newTaglibTag,
                              List<FaceletTaglibTag> sourceTags) 
  {
    for (FaceletTaglibTag oldTaglibTag : sourceTags) {

        if (hasSameCompositeResource(oldTaglibTag, newTaglibTag)) {
            // set does not change the list's structure, so the enclosing for-each iterator stays
            // valid. indexOf locates the first equal element.
            sourceTags.set(sourceTags.indexOf(oldTaglibTag), newTaglibTag);
        }
    }
  }

  /**
   * The tag name must equal the composite's resource name without its extension, and the tag's
   * handler class must equal the view file's project name. For example, resource "button.xhtml" in
   * project P matches a tag named "button" whose handler class is "P".
   */
  private boolean hasSameResourceBetween(FaceletTaglibTag taglibTag,
                                         CompositeResource composite) 
  {
    String tagName = taglibTag.getTagName();
    IPath resourcePath = new Path(composite.getId().getResourceName());
    String compositeName = resourcePath.removeFileExtension().toString();
    boolean isSameName = tagName.equals(compositeName);

    if (isSameName) {
        String projectNameOfTaglibTag = taglibTag.getHandlerClass();
        String projectNameOfComposite = composite.getProjectName();
        if (isSameName && projectNameOfTaglibTag.equals(projectNameOfComposite)) {
            return true;
        }
        return false;
    }

    return false;
  }

  /**
   * Two tags are treated as the same composite when both their tag name and their handler class
   * (the project name) are equal.
   */
  private boolean hasSameCompositeResource(FaceletTaglibTag taglibTag1, 
                                           FaceletTaglibTag taglibTag2) 
  {
    if (taglibTag2.getTagName().equals(taglibTag1.getTagName()) && 
            taglibTag2.getHandlerClass().equals(taglibTag1.getHandlerClass())) {
        return true;
    }
    return false;
  }
  
  /**
   * Replaces each given URI's entry with a new one that holds only this composite's freshly built
   * tag, so any other tags in those entries are dropped. It does not touch fChangedURIs.
   */
  public void updateTaglibTags(Set<String> tagLibUris, 
                               CompositeResource composite) 
  {
    for (String uri : tagLibUris) {
        LibEntry libEntry = new LibEntry(CompositeComponentHelper.createDescriptor(composite));
        libEntry.addTag(CompositeComponentTagBuilder.buildFrom(composite.getViewFile()));
        fLibEntries.put(uri, libEntry);
    }
  }
 }
