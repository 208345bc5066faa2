package ch.veltavan.ivy.maven.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs an ivy project directory into an ivy archive (iar): a zip of the project's files with
 * their paths relative to the project directory.
 */
public class IarMaker {

    private static final String SVN_FOLDER = ".svn";

    /**
     * @param projectDir directory of the project to pack
     * @param iarPath the archive file to write; an existing file is replaced
     * @param skipSvn whether the Subversion folders (.svn) stay out of the archive
     * @return the written archive
     * @throws IOException if the project can not be read or the archive not be written
     */
    public File makeIar(String projectDir, String iarPath, boolean skipSvn) throws IOException {
        Path root = Path.of(projectDir).toRealPath();
        Path iar = Path.of(iarPath).toAbsolutePath();
        if (iar.getParent() != null) {
            Files.createDirectories(iar.getParent());
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            // The archive may be written inside the project (e.g. into target); it never packs itself.
            files = walk.filter(Files::isRegularFile)
                    .filter(file -> !file.toAbsolutePath().equals(iar))
                    .filter(file -> !(skipSvn && isInSvnFolder(root.relativize(file))))
                    .sorted()
                    .toList();
        }
        try (OutputStream out = Files.newOutputStream(iar); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return iar.toFile();
    }

    private static boolean isInSvnFolder(Path relativePath) {
        for (Path segment : relativePath) {
            if (SVN_FOLDER.equals(segment.toString())) {
                return true;
            }
        }
        return false;
    }
}
