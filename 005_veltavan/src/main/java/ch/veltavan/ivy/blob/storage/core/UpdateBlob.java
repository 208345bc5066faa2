/*
 * Carries the input for updating a stored blob: its UUID, the modifying user and the new content
 * stream. It is built with a chainable builder.
 */
package ch.veltavan.ivy.blob.storage.core;

import ch.veltavan.ivy.security.IUser;

import java.io.InputStream;

/**
 * UpdateBlob input data
 * @see BlobService#update(UpdateBlob)
 */
public record UpdateBlob(String uuid, IUser modifier, InputStream inputStream) {

	public static Builder create() {
		return new Builder();
	}

	public static final class Builder {
		private String uuid;
		private IUser modifier;
		private InputStream inputStream;

		public Builder uuid(String uuid) {
			this.uuid = uuid;
			return this;
		}

		public Builder modifier(IUser modifier) {
			this.modifier = modifier;
			return this;
		}

		public Builder inputStream(InputStream inputStream) {
			this.inputStream = inputStream;
			return this;
		}

		/**
		 * No check is made here, so any field left unset reaches the record as null.
		 */
		public UpdateBlob toUpdateBob() {
			return new UpdateBlob(uuid, modifier, inputStream);
		}
	}
}
