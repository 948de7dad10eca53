package o5.aeiou.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Base64 coding with the options of the classic public-domain Base64 class:
 * the data can be zipped before encoding ({@link #GZIP}) and the lines are broken
 * after 76 characters unless {@link #DONT_BREAK_LINES} is given.
 * {@link #decode(String)} unzips zipped data again.
 */
public class Base64
{
	/** Zip the data before encoding. */
	public static final int GZIP = 2;

	/** Do not break lines after 76 characters. */
	public static final int DONT_BREAK_LINES = 8;

	/** Encodes the bytes with the given options (flags GZIP and DONT_BREAK_LINES). */
	public static String encodeBytes(byte[] source, int options)
	{
		byte[] data = source;
		if ((options & GZIP) != 0)
		{
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Closing the stream writes the gzip trailer, so the bytes are read only after
				// close.
				GZIPOutputStream gzos = new GZIPOutputStream(baos);
				gzos.write(source);
				gzos.close();
				data = baos.toByteArray();
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e.toString());
			}
		}
		if ((options & DONT_BREAK_LINES) != 0) return java.util.Base64.getEncoder().encodeToString(data);
		// Lines are at most 76 characters and are split with "\n" alone.
		return java.util.Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(data);
	}

	/** Decodes the text; zipped data are unzipped. */
	public static byte[] decode(String s)
	{
		// The MIME decoder skips line breaks, so both encodings decode.
		byte[] data = java.util.Base64.getMimeDecoder().decode(s);
		// Data that does not start with the two gzip header bytes, or is under 4 bytes long, is
		// returned as decoded.
		if (data.length < 4 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) return data;
		try
		{
			GZIPInputStream gzis = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int n;
			while ((n = gzis.read(buffer)) >= 0) baos.write(buffer, 0, n);
			gzis.close();
			return baos.toByteArray();
		}
		catch (IOException e)
		{
			// not gzip data after all
			return data;
		}
	}
}
