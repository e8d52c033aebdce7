/*
 * Writes files through EncodingUtils' writer under encoding names with and without a byte order
 * mark, checks the raw bytes on disk, and checks that determineFileEncoding reports the plain
 * encoding name only when a mark is present.
 */
package com.altevio.ui.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedWriter;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The "with BOM" encodings the export writes, and the import's detection of a file's byte order
 * mark.
 */
public class EncodingUtilsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String encoding, String text) throws Exception
    {
        // Each file comes from the temporary folder rule, so it is removed after the test.
        File file = folder.newFile();
        BufferedWriter writer = EncodingUtils.createWriterForEncodedFile(encoding, file);
        writer.write(text);
        writer.close();
        return file;
    }

    @Test
    public void byteOrderMarkIsWrittenAndRecognised() throws Exception
    {
        File utf8 = write("UTF-8 with BOM", "a");
        // The mark comes before the text, and the " with BOM" suffix is gone from the name the
        // detection returns.
        assertArrayEquals(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a' }, Files.readAllBytes(utf8.toPath()));
        assertEquals("UTF-8", EncodingUtils.determineFileEncoding(utf8));

        File utf16le = write("UTF-16LE with BOM", "a");
        assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFE, 'a', 0 }, Files.readAllBytes(utf16le.toPath()));
        assertEquals("UTF-16LE", EncodingUtils.determineFileEncoding(utf16le));

        File utf16be = write("UTF-16BE with BOM", "a");
        assertEquals("UTF-16BE", EncodingUtils.determineFileEncoding(utf16be));
    }

    @Test
    public void filesWithoutMarkHaveNoEncoding() throws Exception
    {
        File plain = write("UTF-16BE", "a");
        assertArrayEquals(new byte[] { 0, 'a' }, Files.readAllBytes(plain.toPath()));
        assertEquals("", EncodingUtils.determineFileEncoding(plain));
        // An empty file and a file that does not exist give the same empty answer as an unmarked
        // one instead of throwing.
        assertEquals("", EncodingUtils.determineFileEncoding(folder.newFile()));
        assertEquals("", EncodingUtils.determineFileEncoding(new File(folder.getRoot(), "missing.txt")));
    }
}
