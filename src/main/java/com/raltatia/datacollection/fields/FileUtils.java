/*
 * Reads a file or stream fully into a String, decoding it as UTF-8.
 */
package com.raltatia.datacollection.fields;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Provides file operations.
 */
public final class FileUtils {
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Returns an empty string when the file is missing, unreadable or fails mid-read; any partial
     * content is discarded. The stream is closed in the finally block in every case.
     */
    public static String readFile(File file) {
        final StringBuilder output = new StringBuilder();
        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(file);
            output.append(readStream(fileInputStream));
        } catch (FileNotFoundException
                | SecurityException e) {
            output.setLength(0);
        } catch (IOException e) {
            output.setLength(0);
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }

        return output.toString();
    }

    /**
     * Line terminators are dropped, so "a\nb" comes back as "ab". The stream is not closed here;
     * the caller owns it.
     */
    public static String readStream(InputStream inStream) throws IOException {
        final StringBuilder sb = new StringBuilder();

        final InputStreamReader reader = new InputStreamReader(inStream, UTF8);
        final BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }

        return sb.toString();
    }
}
