package codec;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * Base64 decoder: runs of 72 characters, decoded 4 characters at a time into up to 3 bytes. Line
 * breaks before an atom are skipped and '=' padding ends the atom early.
 */
public class TextDecoder extends ChunkedStreamCodec
{
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private final byte[] atom = new byte[4];

	protected int getBlockSize()
	{
		return 4;
	}

	protected int getRunLength()
	{
		return 72;
	}

	protected void writeChunk(PushbackInputStream in, OutputStream out, int chunklen)
		throws IOException
	{
		int c;
		do
		{
			c = in.read();
			if (c == -1)
				throw new EndOfStreamException();
		}
		while (c == '\n' || c == '\r');
		atom[0] = (byte) c;
		int len = readFully(in, atom, 1, chunklen - 1);
		// Characters actually present: a stream ending inside the atom keeps what was read.
		len = len == -1 ? 1 : len + 1;
		for (int i = 1; i < len; i++)
		{
			if (atom[i] == '=')
			{
				len = i;
				break;
			}
		}
		int bits = 0;
		for (int i = 0; i < len; i++)
		{
			int v = ALPHABET.indexOf(atom[i] & 0xff);
			if (v < 0)
				throw new IOException("Not a Base64 character: " + (char) (atom[i] & 0xff));
			bits |= v << (18 - 6 * i);
		}
		// 2 characters carry 1 byte, 3 carry 2, 4 carry 3.
		for (int i = 0; i < len - 1; i++)
		{
			out.write(bits >> (16 - 8 * i));
		}
	}
}
