package ch.veltavan.ivy.search.internal;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.error.restricted.ThreadStackTraceDumper;
import ch.veltavan.ivy.search.restricted.exceptions.IndexException;
import ch.veltavan.ivy.search.restricted.exceptions.SearchException;
import ch.veltavan.ivy.search.restricted.indexed.IIndexField;
import ch.veltavan.ivy.search.restricted.indexed.IIndexTransaction;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchQuery;
import ch.veltavan.ivy.search.restricted.indexed.ISearchIndex;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.codecs.Codec;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.SegmentInfoPerCommit;
import org.apache.lucene.index.SegmentInfos;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.util.Version;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * manages search index
 */
public class SearchIndex implements ISearchIndex
{
  /** Used in the index as the id of an indexed object */
  protected final static String FIELD_NAME_ID = "id";

  /** Used as the name of a resource */
  protected final static String FIELD_NAME_NAME = "name";

  /** Use to store the name space of a resource */
  protected final static String FIELD_NAME_NAMESPACE = "hierarchypath";

  /** Use to store the path to resource */
  protected final static String FIELD_NAME_PATHTORESOURCE = "pathtoresource";
  
  
  private final static Logger LOGGER = Logger.getClassLogger(SearchEngine.class);
  private final static String ACCESSING_INDEX_FAILED = "Accessing index failed";
  private final static String INDEX_IS_CORRUPT = "Index is corrupt";
  
  /**
   * Shared field type for id, name, namespace and path: untokenized like StringField, so a Term on
   * the id matches the stored value exactly, which update and delete rely on. It is frozen so no
   * caller can change it, and each field gets its own copy.
   */
  private static final FieldType INDEX_STORED = new FieldType(StringField.TYPE_STORED);
  private IndexWriter indexWriter = null;
  private IndexTransaction openTransaction = null;
  private final File indexFolder;
  /**
   * Null until exists() first checks the disk; after that it is kept in step by createIndexFolder
   * and deleteIndexFolder instead of being checked again.
   */
  private Boolean indexExists;
  
  static
  {
    INDEX_STORED.setOmitNorms(false);
    INDEX_STORED.freeze();
  }
  
  public SearchIndex(ISearchSpace searchSpace, String projectName)
  {
    this.indexFolder = findIndexFolder(searchSpace, projectName);
  }
  
  /**
   * Example: root "/r", project "p" and system identifier "s" give "/r/search_indexes/p/s".
   * SearchManager.setIndexRootFolder must have been called first, or getAbsolutePath fails on
   * null.
   */
  public static File findIndexFolder(ISearchSpace searchSpace, String projectName)
  {
    File rootIndexFolder = SearchManager.getRootIndexFolder();
    String indexDir = FilenameUtils.concat(rootIndexFolder.getAbsolutePath(), "search_indexes");
    indexDir = FilenameUtils.concat(indexDir, projectName);
    return new File(indexDir, searchSpace.getSearchableSystem().getSystemIdentifier());
  }
  /**
   * Caches the intent to perform an operation on the Lucene index. These operations are only applied
   * if {@link #commitQuietly()} is called.
   */
  public class IndexTransaction implements IIndexTransaction
  {
    /**
     * Keyed by id term, so several updates of one object in a transaction keep only the last
     * document.
     */
    private Map<Term, Document> updateCandidates = new HashMap<Term, Document>();
    private Set<Term> deleteCandidates = new HashSet<Term>();
    
    @Override
    public void add(IIndexedObject indexedObject) throws IndexException
    {
      add(Arrays.asList(indexedObject));
    }
    
    /**
     * Adds the list of indexable objects provided to the index.
     * 
     * @param indexedObjects
     * @throws IndexException
     */
    private void add(List<IIndexedObject> indexedObjects) throws IndexException
    {
      // Unlike update and delete, added documents go to the shared writer at once rather than
      // being cached until commit.
      try
      {        
        IndexWriter writer = getIndexWriter();
        for (IIndexedObject indexedObject : indexedObjects)
        {
          Document webObjectDocument = createDocument(indexedObject);
          writer.addDocument(webObjectDocument);
        }
      }
      catch (CorruptIndexException ex)
      {
        throw new IndexException(INDEX_IS_CORRUPT, ex);
      }
      catch (IOException ex)
      {
        throw new IndexException(ACCESSING_INDEX_FAILED, ex);
      }
    }
    
    @Override
    public void update(IIndexedObject indexedObject) throws IndexException
    {
      Term term = new Term(FIELD_NAME_ID, indexedObject.getId());
      Document document = createDocument(indexedObject);
      this.updateCandidates.put(term, document);
    }
    
    /**
     * Updates a document specified by the term
     * 
     * @param term of document to update
     * @param document to update
     * @throws IndexException
     */
    private void updateInternal(Term term, Document document) throws IndexException
    {
      try
      {
        getIndexWriter().updateDocument(term, document);
      }
      catch (CorruptIndexException ex)
      {
        throw new IndexException(INDEX_IS_CORRUPT, ex);
      }
      catch (IOException ex)
      {
        throw new IndexException(ACCESSING_INDEX_FAILED, ex);
      }
    }
    
    @Override
    public void delete(IIndexedSearchQuery query) throws IndexException
    {
      try
      {
        // The hits are found when this is called; only the deletion of their ids waits for commit.
        List<IIndexedObject> hits = query.execute().getHits();
        for (IIndexedObject indexedObject : hits)
        {
          delete(indexedObject);
        }
      }
      catch (SearchException ex)
      {
        throw new IndexException("Search in index failed", ex);
      }
    }
    
    /**
     * Deletes all indexed objects matched by the given query.
     * 
     * @param query the query
     * @throws IndexException
     */
    private void delete(Query query) throws IndexException
    {
      try
      {
        getIndexWriter().deleteDocuments(query);
      }
      catch (CorruptIndexException ex)
      {
        throw new IndexException(INDEX_IS_CORRUPT, ex);
      }
      catch (IOException ex)
      {
        throw new IndexException(ACCESSING_INDEX_FAILED, ex);
      }
    }
    
    @Override
    public void delete(IIndexedObject indexedObject) throws IndexException
    {
      delete(indexedObject.getId());
    }
    
    @Override
    public void delete(String id) throws IndexException
    {
      deleteCandidates.add(new Term(FIELD_NAME_ID, id));
    }
    
    /**
     * Deletes the document specified by the term
     * 
     * @param term of document to delete
     * @throws IndexException
     */
    private void delete(Term term) throws IndexException
    {
      try
      {
        getIndexWriter().deleteDocuments(term);
      }
      catch (CorruptIndexException ex)
      {
        throw new IndexException(INDEX_IS_CORRUPT, ex);
      }
      catch (IOException ex)
      {
        throw new IndexException(ACCESSING_INDEX_FAILED, ex);
      }          
    }

    /**
     * Applies the cached changes, commits them to the index and releases this transaction. 
     */
    @Override
    public void commitQuietly()
    {
      try
      {
        // Cached changes go to the writer before commit; without this step update and delete would
        // never reach the index.
        applyUpdateAndDelete();
        getIndexWriter().commit();
      }
      catch (Exception ex)
      {
        // Failures are only logged, so callers learn nothing of a failed commit. At debug level
        // all thread stacks are dumped to help find who holds the index.
        LOGGER.warn("Commiting lucene index writer failed.", ex);
        if (LOGGER.isDebugEnabled())
        {
          LOGGER.debug(ThreadStackTraceDumper.getJvmStackTraces());
        }
      }
      finally
      {
        // Released even when the commit fails, so one failed commit does not block every later
        // openTransaction.
        releaseTransaction();
      }
    }

    private void applyUpdateAndDelete() throws IndexException
    {
      // Updates run first and take their ids out of the delete set. An object both updated and
      // deleted in one transaction therefore stays, holding the new document.
      for (Map.Entry<Term, Document> update : this.updateCandidates.entrySet())
      {
        this.updateInternal(update.getKey(), update.getValue());
        // update has precedence over delete
        deleteCandidates.remove(update.getKey());
      }
      
      for (Term term : deleteCandidates)
      {
        this.delete(term);
      }
    }
    
    /**
     * Creates a lucene document for an indexable object.
     * 
     * @param indexedObject
     * @return lucene document for the given object.
     */
    @SuppressWarnings("deprecation")
    private Document createDocument(IIndexedObject indexedObject)
    {
      Document document = new Document();
      for (IIndexField indexField : indexedObject.getIndexFields())
      {
        // Tokenized fields are analyzed for full-text search; the others are kept as one exact
        // token.
        FieldType referenceType = indexField.tokenized() ? TextField.TYPE_STORED : StringField.TYPE_STORED;
        IndexableField field = new org.apache.lucene.document.Field(indexField.getName(),
                                                 indexField.getValueAsString(),
                                                 new FieldType(referenceType));
        document.add(field);
      }
      document.add(new org.apache.lucene.document.Field(
          SearchIndex.FIELD_NAME_ID, indexedObject.getId(), 
          new FieldType(INDEX_STORED)));
      
      document.add(new org.apache.lucene.document.Field(
          SearchIndex.FIELD_NAME_NAME, indexedObject.getName(), 
          new FieldType(INDEX_STORED)));
      document.add(new org.apache.lucene.document.Field(
          SearchIndex.FIELD_NAME_NAMESPACE, indexedObject.getNamespace(),
          new FieldType(INDEX_STORED)));
      // The path field is left out when the path is null or empty, so documents may lack it.
      if(!StringUtils.isEmpty(indexedObject.getPathToResource()))
      {
        document.add(new org.apache.lucene.document.Field(
            SearchIndex.FIELD_NAME_PATHTORESOURCE, indexedObject.getPathToResource(),
            new FieldType(INDEX_STORED)));        
      }
      return document;
    }
  }
  
  /**
   * Opens a transaction on this index. The transaction can be used to apply changes on the index. The
   * changes will be applied only if
   * {@link ch.veltavan.ivy.search.internal.SearchIndex.IndexTransaction#commitQuietly()} is called.
   * In any case this transaction must be closed with the commit method. Also there is only one transaction
   * possible at the same time. A transaction must not be passed to another thread. If there is
   * already a opened transaction and this method is called an IllegalStateException will be thrown.
   * 
   * @return index transaction
   */
  @Override
  public synchronized IndexTransaction openTransaction()
  {
    // Only one transaction per index may be open, and any thread can hit this. Calling add, delete
    // or update on the index while holding a transaction throws here too.
    if (openTransaction != null)
    {
      throw new IllegalStateException("There is already an opened transaction which must be closed first!");
    }
    openTransaction = new IndexTransaction();
    return openTransaction;
  }

  /**
   * Releases the current transaction. 
   */
  private synchronized void releaseTransaction()
  {
    this.openTransaction = null;
  }
  
  /**
   * Adds indexable objects to the index and writes their content to it.
   * 
   * @param indexedObjects the objects to add to the index
   * @throws IndexException
   */
  @Override
  public void addAll(List<IIndexedObject> indexedObjects) throws IndexException
  {
    // Returns before opening a transaction, so an empty list never creates the index folder or the
    // writer.
    if (indexedObjects.isEmpty())
    {
      return;
    }
    IndexTransaction transaction = openTransaction();
    try
    {
      transaction.add(indexedObjects);
    }
    finally
    {
      transaction.commitQuietly();
    }
  }

  /**
   * Close index and delete folder.
   * 
   * @throws IndexException
   */
  @Override
  public synchronized void delete() throws IndexException
  {
    // Deleting under an open transaction would close the writer it is using.
    if (this.openTransaction != null)
    {
      throw new IllegalStateException("There is already an opened transaction which must be closed first!");
    }
    
    try
    {
      // The writer must be closed before the folder can be removed. A failure to close ends the
      // method before the folder is touched.
      close();
      deleteIndexFolder();
    }
    catch (IOException ex)
    {
      LOGGER.warn("Failed to clean the index folder directory", ex);
    }
  }

  /**
   * Creates the directory for the index (folder) if it not yet exists.
   */
  private void createIndexFolder()
  {
    this.indexFolder.mkdirs();
    // The index counts as existing from here on, before anything is committed.
    this.indexExists = true;
  }

  /**
   * Deletes the index directory if it exists.
   * 
   * @throws IOException
   */
  private void deleteIndexFolder() throws IOException
  {
    this.indexExists = false;
    FileUtils.deleteDirectory(this.indexFolder);
  }

  /**
   * Checks whether a index exists
   * 
   * @return true when an index already exists
   */
  @Override
  public boolean exists()
  {
    if (this.indexExists == null)
    {
      this.indexExists = indexExists();
    }
    return this.indexExists;
  }

  private boolean indexExists()
  {
    try
    {
      // The folder is checked first; a folder without a Lucene commit does not count as an index.
      if (indexFolder.exists())
      {
        if(DirectoryReader.indexExists(FSDirectory.open(indexFolder)))
        {
          return true;
        }  
      }
      return false;
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public File getIndexFolder()
  {
    return this.indexFolder;
  }
  
  /**
   * Recreate the index
   * 
   * @param indexedObjects a list of websearchobject
   * @throws IndexException
   */
  @Override
  public void recreateIndex(List<IIndexedObject> indexedObjects,
          IProgressMonitor monitor) throws IndexException
  {
    monitor = MonitorUtil.begin(monitor, "Recreate Index", indexedObjects.size());
    IndexTransaction transaction = openTransaction();
    try
    {
      // Goes to the private Query overload, so the delete-all reaches the writer at once instead
      // of being cached. It must come before the adds, because a delete by query also removes
      // documents the writer added earlier.
      transaction.delete(new MatchAllDocsQuery());
      
      for (IIndexedObject indexedObject : indexedObjects)
      {
        // A cancel stops the loop, but the finally block still commits. The index can then hold
        // only the objects added so far.
        MonitorUtil.checkCanceled(monitor);
        transaction.add(indexedObject);
        monitor.worked(1);
      }
    }
    finally
    {
      transaction.commitQuietly();
      monitor.done();
    }
    
  }
  
  @Override
  public void add(IIndexedObject indexedObject) throws IndexException
  {
    addAll(Arrays.asList(indexedObject));
  }
  
  /**
   * Delete an indexable object from the search index, using id to identify object
   * 
   * @param indexedObject the object to delete
   * @throws IndexException
   */
  @Override
  public void delete(IIndexedObject indexedObject) throws IndexException
  {
    IIndexTransaction transaction = openTransaction();
    try
    {
      transaction.delete(indexedObject);
    }
    finally
    {
      transaction.commitQuietly();
    }
  }

  @Override
  public void update(IIndexedObject indexedObject) throws IndexException
  {
    IIndexTransaction transaction = openTransaction();
    try
    {
      transaction.update(indexedObject);
    }
    finally
    {
      transaction.commitQuietly();
    }
  }
  
  public boolean containsContentFromLegacyLucene()
  {
    // Also true when no index can be read, since indexSegmentsMatchVersion then answers false.
    return !indexSegmentsMatchVersion(this.indexFolder, Codec.getDefault());
  }
  
  /**
   * False as soon as one segment was written with another codec. An index with a commit but no
   * segments counts as matching.
   */
  public static boolean indexSegmentsMatchVersion(File indexDirectory, Codec expectedVersion)
  {
    try
    {
      SegmentInfos segmentInfos = new SegmentInfos();
      segmentInfos.read(FSDirectory.open(indexDirectory));
      for (SegmentInfoPerCommit segmentInfo : segmentInfos)
      {
        Codec currentCodec = segmentInfo.info.getCodec();
        if (!expectedVersion.equals(currentCodec))
        {
          return false;
        }
      }
      return true;
    }
    catch(IndexNotFoundException ex)
    {
      // an index that cannot be recognized counts as not matching
      return false;
    }
    catch(IOException ex)
    {
      LOGGER.warn("Failed to read lucene version that created the index segements in " + indexDirectory, ex);
      return false;
    }
    
  }
  
  /**
   * Returns the lucene IndexWriter for the index folder, creating it on first use.
   * 
   * @return a writer instance based on lucene version 4.5 and standard analyzer
   * @throws IndexException 
   */
  private synchronized IndexWriter getIndexWriter() throws IndexException
  {
    // One writer per index, reused by every transaction until close(). Its lock on the folder
    // stays held the whole time.
    if (indexWriter == null)
    {
      try
      {
        // The folder must exist before FSDirectory.open and the writer use it.
        createIndexFolder();

        IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_45,
                    new StandardAnalyzer(Version.LUCENE_45));
        indexWriter = new IndexWriter(FSDirectory.open(indexFolder), config);
      }
      catch (LockObtainFailedException ex)
      {
        // Another writer holds the lock on this folder. Stale lock files are removed by
        // SearchManager when it starts.
        throw new IndexException("Index is locked, see further information in stack trace.", ex);
      }
      catch (CorruptIndexException ex)
      {
        throw new IndexException(INDEX_IS_CORRUPT, ex);
      }
      catch (IOException ex)
      {
        throw new IndexException(ACCESSING_INDEX_FAILED, ex);
      }
    }
    return indexWriter;
  }

  /**
   * Closes the IndexWriter for this index.
   * 
   * @throws IndexException
   */
  public synchronized void close() throws IndexException
  {
    try
    {
      if (indexWriter != null)
      {
        indexWriter.close();
        // Set to null so the next getIndexWriter opens a new writer.
        indexWriter = null;
      }
    }
    catch (CorruptIndexException ex)
    {
      throw new IndexException(INDEX_IS_CORRUPT, ex);
    }
    catch (IOException ex)
    {
      throw new IndexException(ACCESSING_INDEX_FAILED, ex);
    }
  }
}
