/*
 * Writes and reads whole text files under a directory path. The writer creates the directory first
 * and reports success as a boolean. The reader returns the content with a newline after every
 * line, or null on an I/O error.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileHelper {
    public static boolean writeTextFile(String path, String content, String filename) {
        File directory = ensureDirectory(path);
        // A directory that cannot be created, or a null or empty name, fails before any file is
        // opened.
        if (directory == null || TextUtils.isEmpty(filename)) {
            return false;
        }

        File file = new File(directory, filename);
        // FileWriter truncates an existing file, so the content replaces it rather than being
        // appended.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(content);
            writer.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String readTextFile(String path, String filename) throws Exception {
        File file = new File(path, filename);
        file.exists();

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line gets a trailing newline, so a file holding "a", newline, "b" reads
                // back with a newline after "b" too, and an empty file gives "".
                stringBuilder.append(line).append("\n");
            }
            return stringBuilder.toString();
        } catch (IOException e) {
           // A missing file makes FileReader throw FileNotFoundException, which is an IOException,
           // so the result is null rather than a thrown exception.
           return null;
        }
    }

    public static File ensureDirectory(String path) {
        File directory = new File(path);
        // An existing path is returned even when it is a regular file rather than a directory.
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }

        return directory;
    }

}
