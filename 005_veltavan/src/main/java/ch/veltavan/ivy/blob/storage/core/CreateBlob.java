/*
 * Carries the input for creating a blob and builds it with a mutable builder. The builder checks
 * its fields only when toCreateBlob is called. The app, legacy file path, path and input stream
 * are required. The creator and description may stay null.
 */
package ch.veltavan.ivy.blob.storage.core;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.security.IUser;

import java.io.InputStream;

/**
 * CreateBlob input data
 * @see BlobService#create(CreateBlob)
 */
public record CreateBlob(IApplication app, IUser creator, String path, String legacyFilePath, InputStream inputStream, String description) {

	public static Builder create() {
		return new Builder();
	}

	/**
	 * Setters return the builder itself so calls can be chained. Each toCreateBlob call builds a
	 * new record from the values set so far.
	 */
	public static final class Builder {
		private IApplication app;
		private IUser creator;
		private String legacyFilePath;
		private String path;
		private InputStream inputStream;
		private String description;

		public Builder app(IApplication app) {
			this.app = app;
			return this;
		}

		public Builder creator(IUser creator) {
			this.creator = creator;
			return this;
		}

		/**
		 * referenced physical location of the blob in the file system; must not be empty
		 */
		public Builder legacyFilePath(String legacyFilePath) {
			this.legacyFilePath = legacyFilePath;
			return this;
		}

		public Builder path(String path) {
			this.path = path;
			return this;
		}

		public Builder inputStream(InputStream inputStream) {
			this.inputStream = inputStream;
			return this;
		}

		/**
		 * optional description of the blob
		 */
		public Builder description(String description) {
			this.description = description;
			return this;
		}

		/**
		 * The checks run in the order app, legacy path, path, stream, and the first failure throws
		 * IllegalArgumentException. Blank strings fail too, so a path of "  " is rejected just
		 * like null. An empty description or a missing creator passes.
		 */
		public CreateBlob toCreateBlob() {
			if (app == null) {
				throw new IllegalArgumentException("App is null");
			}
			if (legacyFilePath == null || legacyFilePath.isBlank()) {
				throw new IllegalArgumentException("Legacy file path is empty");
			}
			if (path == null || path.isBlank()) {
				throw new IllegalArgumentException("Path is empty");
			}
			if (inputStream == null) {
				throw new IllegalArgumentException("Inputstream is null");
			}
			return new CreateBlob(app, creator, path, legacyFilePath, inputStream, description);
		}
	}
}
