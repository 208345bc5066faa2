package ch.veltavan.ivy.blob.storage.core;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.blob.storage.core.impl.BlobRepository;
import ch.veltavan.ivy.blob.storage.core.impl.BlobStorageRegistry;
import ch.veltavan.ivy.blob.storage.spi.BlobId;
import ch.veltavan.ivy.blob.storage.spi.BlobStorage;
import ch.veltavan.ivy.blob.storage.spi.PathResult;
import ch.veltavan.ivy.blob.storage.spi.WriteResult;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

/**
 * Service to work with blobs
 */
public class BlobService {

	private final BlobRepository blobs;
	private final BlobStorage storage;
	private final IApplication app;

	/**
	 * The repository is bound to the application's security context, and the storage backend is
	 * resolved per application once, when the service is built.
	 */
	private BlobService(IApplication app) {
		this.app = app;
		this.blobs = BlobRepository.of(app.getSecurityContext());
		this.storage = BlobStorageRegistry.instance().get(ApplicationRepository.instance().findById(app.getId()).orElseThrow());
	}

	/**
	 * Get service instance for an application
	 *
	 */
	public static BlobService of(IApplication app) {
		// Returns a new instance on every call; nothing is cached.
		return new BlobService(app);
	}
	/**
	 * Checks if the BlobStorage of the current node uses the path that is based on the application filesystem.
	 */
	public boolean isUsingLegacyPath() {
		return storage.usingLegacyPath();
	}

	/**
	 * @deprecated use {@link #findByUUID(String)} instead
	 */
	@Deprecated(since = "11.2", forRemoval = true)
	public Blob findById(long id) {
		return blobs.findById(app.getId(), id);
	}

	/**
	 * @param uuid unique identifier to lookup the blob
	 */
	public Blob findByUUID(String uuid) {
		return blobs.findByUUID(app.getId(), uuid);
	}

	/**
	 * find blob at exact location
	 * @param path the full qualified path of the blob
	 */
	public Blob findByPath(String path) {
		return blobs.findByPath(app.getId(), path);
	}

	/**
	 * find all blobs beneath a given path
	 * @param path the parent path to search in
	 */
	public List<Blob> findChilds(String path) {
		return blobs.findChilds(app.getId(), path);
	}

	/**
	 * find child blobs in this exact path
	 * @param path the parent path
	 */
	public List<Blob> findDirectChilds(String path) {
		return blobs.findDirectChilds(app.getId(), path);
	}

	/**
	 * @return all blobs of the application
	 */
	public List<Blob> findAll() {
		return blobs.findAll(app.getId());
	}

	/**
	 * Get blob as a path in the file system for reading, manipulating or deleting the blob<br>
	 * Changes to the file are not reflected in database.
	 */
	public PathResult readAsPath(String uuid) {
		// Every lookup is scoped to this application's id. A UUID belonging to another application
		// yields null.
		var blob = blobs.findByUUID(app.getId(), uuid);
		if (blob == null) {
			return null;
		}
		return storage.readAsPath(toBlobId(blob));
	}

	private static BlobId toBlobId(Blob blob) {
		// Both the logical path and the legacy file path are passed, so the storage can pick
		// whichever location it uses.
		return BlobId.of(blob.path(), blob.filePath());
	}

	/**
	 * Creates a Blob
	 *
	 * @see CreateBlob.Builder
	 */
	public Blob create(CreateBlob create) {
		var blobId = BlobId.of(create.path(), create.legacyFilePath());
		// Content is written before the record exists. If the write throws, no record is created,
		// and the stored size comes from the write result.
		WriteResult result = storage.write(blobId, create.inputStream());
		return blobs.create(create, result.size());
	}

	/**
	 * Update already stored Blob
	 */
	public Blob update(UpdateBlob update) {
		// Returns null for an unknown UUID, like the read methods. move throws in that case
		// instead.
		var blob = blobs.findByUUID(app.getId(), update.uuid());
		if(blob == null) {
			return null;
		}
		var blobId = toBlobId(blob);
		var result = storage.write(blobId, update.inputStream());
		// BlobData setters return modified copies, so the lambda must return the end of the chain
		// for the change to take effect. Path and file name stay as they were.
		blob.object.executeDataManipulator((tx, data) -> {
			return data
			.setSize(result.size())
			.setModifiedAt(new Date())
			.setModifierId(update.modifier().getSecurityMemberId());
		});
		return blob;
	}

	/**
	 * move a blob<br/>
	 * @param legacyPath optional physical ({@link IApplication::getPersistentFileStore}) location of the file may be nullable
	 */
	public void move(String uuid, String path, String legacyPath) {
		var blob = blobs.findByUUID(app.getId(), uuid);
		if(blob == null) {
			throw new IllegalArgumentException("Blob with UUID "+uuid+" does not exist");
		}
		// The file name is the last path segment, e.g. "docs/2/report.pdf" gives "report.pdf".
		var fileName = Path.of(path).getFileName().toString();
		// Captured before the record is changed: toBlobId reads the live data, so computing it
		// afterwards would yield the new location as the source.
		var from = toBlobId(blob);
		var to = BlobId.of(path, legacyPath);
		var fromFileName = blob.fileName();
		blob.object.executeDataManipulator((tx, data) -> {
			return data
			.setFileName(fileName)
			.setPath(path)
			.setFilePath(legacyPath);
		});
		// The record already points to the new location when the storage move runs. If the move
		// fails, the record is set back to the old location, which still holds the content.
		try {
			storage.move(from, to);
		} catch (RuntimeException ex) {
			blob.object.executeDataManipulator((tx, data) -> {
				return data
				.setFileName(fromFileName)
				.setPath(from.path())
				.setFilePath(from.legacyPath());
			});
			throw ex;
		}
	}

	/**
	 * delete a blob<br/>
	 */
	public void delete(String uuid) {
		var blob = blobs.findByUUID(app.getId(), uuid);
		if (blob == null) {
			return;
		}
		// The storage id is taken while the record still exists. The record is deleted first, then
		// the content.
		var blobId = toBlobId(blob);
		blobs.delete(uuid);
		storage.delete(blobId);
	}

	/**
	 * Read a blob as stream
	 * @param uuid id of the blob
	 */
	public InputStream read(String uuid) {
		var blob = blobs.findByUUID(app.getId(), uuid);
		if (blob == null) {
			return null;
		}
		return storage.read(toBlobId(blob));
	}

}
