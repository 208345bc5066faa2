package ch.veltavan.ivy.maven.util;

import ch.veltavan.io.ZipUtil;

import java.io.File;
import java.io.IOException;

/**
 * Unpacks an ivy archive (iar) into a project directory.
 */
public class IarUnpacker {

    private IarUnpacker() {
    }

    /**
     * @param iar the archive to unpack
     * @param projectDir directory the archive's entries are written to; created if missing
     * @param replaceExisting whether files that already exist in the directory are overwritten
     * @throws IOException if the archive can not be read or a file not be written
     */
    public static void unpackIar(File iar, File projectDir, boolean replaceExisting) throws IOException {
        ZipUtil.extractFromZipFile(iar.toPath(), projectDir.toPath(), replaceExisting);
    }
}
