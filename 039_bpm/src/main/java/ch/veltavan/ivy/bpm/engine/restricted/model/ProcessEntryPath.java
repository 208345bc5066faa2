package ch.veltavan.ivy.bpm.engine.restricted.model;

import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.request.RequestExtension;

import org.apache.commons.lang3.StringUtils;

/**
 * Identifies the implementation of a single entry in an Ivy process.
 * <p>
 * The {@link ProcessEntryPath} must identify a process element inside the process element. Each identified element must
 * have input connectors, so data can be sent into the process.
 * 
 * <p>
 * Normal start element in a process (Ivy process start element, Ivy boundary event task):
 * <ul>
 * <li>Root/processName/&lt;input name&gt;.ivp</li>
 * </ul>
 * Example: API/DemoService/demoInput.ivp
 * 
 * <p>
 * Ivy Call input or task sub element
 * <ul>
 * <li>Root/processName/&lt;element id&gt;/&lt;input name&gt;.ivp</li>
 * </ul>
 * Example: API/DemoService/123/demoInput.ivp
 * 
 * <p>
 * Ivy Embedded Event
 * <ul>
 * <li>Root/processName/&lt;element id&gt;/&lt;embedded start event id&gt;/&lt;input name&gt;.ivp</li>
 * </ul>
 * Example: API/DemoService/123/333/demoInput.ivp
 * 
 *
 */
public record ProcessEntryPath(String path) {
	private static final String IVP = RequestExtension.PROCESS_EXTENSION.getExtension();

    /**
     * Creates a {@link ProcessEntryPath} as absolute path. It must start with the two segments process guid and project
     * specific id.
     * 
     * @param path the absolute path.
     */
	public ProcessEntryPath {
		// Only one slash is required, so a single-segment path such as a lone input name is
		// rejected. A null path throws NullPointerException on this check.
		if (!path.contains("/")) {
			throw new IllegalArgumentException("Parameter processEntryPath must contain at least one / character");
		}
	}

	/**
	 * @return the last segment of the path
	 */
	public String getEntryName() {
		// For example, "API/DemoService/123/demoInput.ivp" gives "demoInput.ivp". A path ending in
		// "/" gives an empty name.
		return StringUtils.substringAfterLast(path, "/");
	}

	/**
	 * Use to check static equality of entry paths.
	 * 
	 * @return The raw path without any transformations
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the fully qualified path that can be used to access this entry from external call / start api.
	 */
	public String getQualified() {
		// This returns the raw path unchanged, so it always equals getPath().
		return path;
	}

	/**
	 * Builds a new {@link ProcessEntryPath} in one go by appending several segments.
	 * 
	 * @return new builder
	 */
	public static ProcessEntryPathBuilder build() {
		return new ProcessEntryPathBuilder();
	}

	/**
	 * Builds a absolute process entry path
	 */
	public static class ProcessEntryPathBuilder {

		private final StringBuilder pathBuilder = new StringBuilder();

		public ProcessEntryPathBuilder withPid(PID processElementIdentifier) {
			if (pathBuilder.length() > 0) {
				throw new IllegalStateException(
						"withPid only allowed as first call. There is already a path: "
								+ pathBuilder.toString());
			}

			// This writes two segments, the process guid and then the raw PID. A path started this
			// way passes the slash check in the record constructor, provided neither part contains
			// a slash.
			appendSegment(processElementIdentifier.getProcessGuid());
			appendSegment(processElementIdentifier.getRawPid());
			return this;
		}

		public ProcessEntryPathBuilder withPath(String path) {
			if (pathBuilder.length() > 0) {
				throw new IllegalStateException("withPath only allowed as first call. There is already a path: "
						+ pathBuilder.toString());
			}
			// The path is taken as is, slashes included, without the segment check. Only the
			// record constructor validates it, when toPath is called.
			pathBuilder.append(path);
			return this;
		}

		public ProcessEntryPathBuilder appendSegmentFor(InputName input) {
			// The process extension is appended to the input name. The name itself must not
			// contain a slash.
			return appendSegment(input.getName() + IVP);
		}

		public ProcessEntryPathBuilder appendSegment(String pathSegment) {
			if (pathSegment.contains("/")) {
				throw new IllegalArgumentException("Parameter pathSegment must not contain '/' character.");
			}

			if (pathBuilder.length() > 0) {
				pathBuilder.append("/");
			}

			pathBuilder.append(pathSegment);
			return this;
		}

		public ProcessEntryPath toPath() {
			// This throws IllegalArgumentException if fewer than two segments were added, because
			// the result then has no slash.
			return new ProcessEntryPath(pathBuilder.toString());
		}
	}

	@Override
	public String toString() {
		return path;
	}
}
