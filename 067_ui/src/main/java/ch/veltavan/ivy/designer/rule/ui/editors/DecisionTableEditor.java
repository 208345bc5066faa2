/*
 * Hands a decision table to the operating system's default application rather than displaying it
 * in the form page. The editor input is resolved to a workspace file. Its local file is opened
 * directly, or a read-only temporary copy of its contents is opened when it has no local location.
 * Any failure inside the try block becomes an IvyRuntimeException naming the file.
 */
package ch.veltavan.ivy.designer.rule.ui.editors;

import ch.veltavan.util.IvyRuntimeException;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.ide.ResourceUtil;

/**
 * Opens a decision table in the OS application assigned.
 */
public class DecisionTableEditor extends FormPage {
	public DecisionTableEditor() {
		this(DecisionTableEditor.class.getName(), null);
	}

	public DecisionTableEditor(String id, String title) {
		super(id, title);
	}

	@Override
	public void createPartControl(Composite parent) {
		IFile file = ResourceUtil.getFile(getEditorInput());
		IPath location = file.getLocation();
		try {
			// Without a local location the OS cannot open the resource by path, so its contents
			// are copied to a temporary file first.
			if (location == null) { // no local file system location
				openEditor(createTmpFile(file));
			} else {
				openEditor(location.toFile());
			}
		} catch (Exception ex) {
			throw new IvyRuntimeException("Unable to open file "+file, ex);
		}
	}

	private static void openEditor(File file) throws IOException {
		Desktop.getDesktop().open(file);
	}

	private static File createTmpFile(IFile file) throws IOException, CoreException {
		// Keeping the extension lets the OS pick the application by file type: rules.xls gives a
		// temp file ending in .xls.
		String fileExtension = "."+file.getFileExtension();
		Path tmpPath = Files.createTempFile(null, fileExtension);
		try (InputStream contents = file.getContents()) {
			Files.copy(contents, tmpPath, StandardCopyOption.REPLACE_EXISTING);
		}
		File tmpFile = tmpPath.toFile();
		tmpFile.setReadOnly();
		return tmpFile;
	}

	@Override
	public void setFocus() {
		// Closes this page without saving as soon as it gains focus.
		getSite().getPage().closeEditor(this, false);
	}
}
