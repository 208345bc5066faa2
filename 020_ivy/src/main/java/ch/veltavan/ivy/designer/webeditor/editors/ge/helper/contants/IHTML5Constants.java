/*
 * Gives HTML5 element names for video, audio, figure, progress, meter and embed as plain lowercase
 * tag strings.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper.contants;

public interface IHTML5Constants {
	public static final String TAG_VIDEO = "video";
	public static final String TAG_AUDIO = "audio";
	public static final String TAG_FIGURE = "figure";
	public static final String TAG_PROGRESS = "progress"; //$NON-NLS-1$
	public static final String TAG_METER = "meter"; //$NON-NLS-1$
	public static final String TAG_EMBED = "embed"; //$NON-NLS-1$
}
