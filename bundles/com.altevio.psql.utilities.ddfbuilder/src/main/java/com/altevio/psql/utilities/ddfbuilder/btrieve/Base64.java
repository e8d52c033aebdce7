package com.altevio.psql.utilities.ddfbuilder.btrieve;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Base64 text of byte ranges, as the schema XML holds ACS blocks and records.
 */
public class Base64
{
	/** Option bit: gzip the bytes before encoding. */
	public static final int GZIP = 2;

	/** Option bit: no line breaks (the only form written). */
	public static final int DONT_BREAK_LINES = 8;

	/**
	 * Encodes len bytes of source from off; options GZIP compresses them first.
	 */
	public static String encodeBytes(byte[] source, int off, int len, int options)
	{
		byte[] bytes = java.util.Arrays.copyOfRange(source, off, off + len);
		if ((options & GZIP) != 0)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (GZIPOutputStream zip = new GZIPOutputStream(out))
			{
				zip.write(bytes);
			}
			catch (IOException e)
			{
				return null;
			}
			bytes = out.toByteArray();
		}
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Decodes Base64 text; a gzip payload is unpacked.
	 */
	public static byte[] decode(String text)
	{
		byte[] bytes = java.util.Base64.getMimeDecoder().decode(text);
		if (bytes.length > 1 && (bytes[0] & 0xFF) == 0x1F && (bytes[1] & 0xFF) == 0x8B)
		{
			try (GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(bytes)))
			{
				return zip.readAllBytes();
			}
			catch (IOException e)
			{
				return bytes;
			}
		}
		return bytes;
	}
}
