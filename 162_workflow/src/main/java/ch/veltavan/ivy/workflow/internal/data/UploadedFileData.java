/*
 * Holds one persisted uploaded-file record. The file id is stored as the key of the base
 * persistent object, and the other values are kept as fields, with dates, times and size held as
 * strings. Each setter leaves this instance unchanged: it clones it, changes one field on the copy
 * and returns the copy. equals and hashCode combine the base class result with every field, so two
 * records match only when the key and all values agree.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;

import lombok.SneakyThrows;

/**
 * The caching policy comes from the advisor class named here. Because setters return copies, a
 * setter call never alters an instance already held in the cache.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
public final class UploadedFileData extends PersistentObject {
   private Long applicationId;
   private String fileName;
   private String filePath;
   private String creationUserId;
   private String creationDate;
   private String creationTime;
   private String fileSize;
   private String modificationUserId;
   private String modificationDate;
   private String modificationTime;
   private String description;

   /**
    * fileId goes to the base class as the key and is read back by getFileId. The other arguments
    * are stored exactly as given, with no checks, so any of them may be null.
    */
   public UploadedFileData(Long fileId, Long applicationId, String fileName, String filePath, String creationUserId, String creationDate, String creationTime, String fileSize, String modificationUserId, String modificationDate, String modificationTime, String description) {

      super(fileId);
      this.applicationId = applicationId;
      this.fileName = fileName;
      this.filePath = filePath;
      this.creationUserId = creationUserId;
      this.creationDate = creationDate;
      this.creationTime = creationTime;
      this.fileSize = fileSize;
      this.modificationUserId = modificationUserId;
      this.modificationDate = modificationDate;
      this.modificationTime = modificationTime;
      this.description = description;
   }

   public Long getApplicationId() {

      return this.applicationId;
   }

   /**
    * SneakyThrows lets the checked exception that clone may declare escape without a throws
    * clause. The same pattern is used by every setter below.
    */
   @SneakyThrows
   public UploadedFileData setApplicationId(Long applicationId) {

      // Callers must keep the returned copy, for example data = data.setFileName(name). Calling
      // data.setFileName(name) alone has no effect on data.
      UploadedFileData clone = (UploadedFileData)this.clone();
      clone.applicationId = applicationId;
      return clone;
   }

   public String getFileName() {

      return this.fileName;
   }

   @SneakyThrows
   public UploadedFileData setFileName(String fileName) {

      UploadedFileData clone = (UploadedFileData)this.clone();
      clone.fileName = fileName;
      return clone;
   }

   public String getFilePath() {

      return this.filePath;
   }

   @SneakyThrows
   public UploadedFileData setFilePath(String filePath) {

      UploadedFileData clone = (UploadedFileData)this.clone();
      clone.filePath = filePath;
      return clone;
   }

   public String getCreationUserId() {

      return this.creationUserId;
   }

   @SneakyThrows
   public UploadedFileData setCreationUserId(String creationUserId) {

      UploadedFileData clone = (UploadedFileData)this.clone();
      clone.creationUserId = creationUserId;
      return clone;
   }

   public String getCreationDate() {

      return this.creationDate;
   }

   @SneakyThrows
   public UploadedFileData setCreationDate(String creationDate) {

      UploadedFileData clone = (UploadedFileData)this.clone();
      clone.creationDate = creationDate;
      return clone;
   }

   public String getCreationTime() {

      return this.creationTime;
   }

   @SneakyThrows
   public UploadedFileData setCreationTime(String creationTime) {

      UploadedFileData clone = (UploadedFileData)this.clone();
      clone.creationTime = creationTime;
      return clone;
   }

   public String getFileSize() {

      return this.fileSize;
   }

   @SneakyThrows
   public UploadedFileData setFileSize(String fileSize) {

      UploadedFileData clone = (UploadedFileData)this.clone();
      clone.fileSize = fileSize;
      return clone;
   }

   public String getModificationUserId() {

      return this.modificationUserId;
   }

   @SneakyThrows
   public UploadedFileData setModificationUserId(String modificationUserId) {

      UploadedFileData clone = (UploadedFileData)this.clone();
      clone.modificationUserId = modificationUserId;
      return clone;
   }

   public String getModificationDate() {

      return this.modificationDate;
   }

   @SneakyThrows
   public UploadedFileData setModificationDate(String modificationDate) {

      UploadedFileData clone = (UploadedFileData)this.clone();
      clone.modificationDate = modificationDate;
      return clone;
   }

   public String getModificationTime() {

      return this.modificationTime;
   }

   @SneakyThrows
   public UploadedFileData setModificationTime(String modificationTime) {

      UploadedFileData clone = (UploadedFileData)this.clone();
      clone.modificationTime = modificationTime;
      return clone;
   }

   public String getDescription() {

      return this.description;
   }

   @SneakyThrows
   public UploadedFileData setDescription(String description) {

      UploadedFileData clone = (UploadedFileData)this.clone();
      clone.description = description;
      return clone;
   }

   /**
    * The key is cast to Long and then unboxed. A null key throws NullPointerException, and a key
    * of another type throws ClassCastException.
    */
   public long getFileId() {

      Long lng = (Long)this.getKey();
      return lng.longValue();
   }

   /**
    * The base class equality is appended first, so records with different keys are unequal even
    * when all their fields match. After that, fields are compared in declaration order.
    */
   public boolean equals(Object obj) {

      if (this == obj) {
         return true;
      } else if (obj instanceof UploadedFileData) {
         UploadedFileData other = (UploadedFileData)obj;
         return (new SqlEqualsBuilder()).appendSuper(super.equals(obj)).append(this.applicationId, other.applicationId).append(this.fileName, other.fileName).append(this.filePath, other.filePath).append(this.creationUserId, other.creationUserId).append(this.creationDate, other.creationDate).append(this.creationTime, other.creationTime).append(this.fileSize, other.fileSize).append(this.modificationUserId, other.modificationUserId).append(this.modificationDate, other.modificationDate).append(this.modificationTime, other.modificationTime).append(this.description, other.description).isEquals();
      } else {
         // Any object that is not an UploadedFileData, including null, is never equal to this one.
         return false;
      }
   }

   /**
    * This uses the same fields in the same order as equals, so equal records hash alike. A field
    * added to one method must be added to the other.
    */
   public int hashCode() {

      return (new SqlHashCodeBuilder()).appendSuper(super.hashCode()).append(this.applicationId).append(this.fileName).append(this.filePath).append(this.creationUserId).append(this.creationDate).append(this.creationTime).append(this.fileSize).append(this.modificationUserId).append(this.modificationDate).append(this.modificationTime).append(this.description).toHashCode();
   }
}
