package dev.valmerio.unlegitlibrary.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Static helpers for reading bundled text and writing files, both as UTF-8.
 */
public class FileUtils {

    /**
     * Reads a resource bundled with the classes (e.g. inside the plug-in jar) as UTF-8 text.
     */
    public static String readFileFromResource(String name) throws IOException {
        // The class loader resolves names from the classpath root, so the name takes no leading
        // slash.
        try (InputStream in = FileUtils.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null)
                throw new FileNotFoundException(name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file's content.
     */
    public static void writeFile(File file, String text) throws IOException {
        // Creates the file if needed and truncates existing content; the parent folder must
        // already exist.
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }
}
