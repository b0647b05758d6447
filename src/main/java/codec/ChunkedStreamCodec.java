/*
 * Drives a decoding loop defined by subclasses. process repeatedly takes a count and copies that
 * many bytes in block-sized writeChunk calls. It stops when an EndOfStreamException surfaces,
 * after calling onEnd. The onStart and onChunkDone hooks let subclasses handle framing.
 */
package codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public abstract class ChunkedStreamCodec
{

	public void process(InputStream in, OutputStream out) throws IOException
	{
		PushbackInputStream pin = new PushbackInputStream(in);
		
		onStart(pin, out);
		
		while (true)
		{
			try
			{
				int count = readCount(pin, out);
				int act_count = 0;
				// Splits count into full blocks plus a remainder. With block size 4, a count of 10
				// gives chunks of 4, 4 and 2, and a count of 8 gives 4 and 4.
				while (act_count + getBlockSize() < count)
				{
					writeChunk(pin, out, getBlockSize());
					act_count += getBlockSize();
				}
				if (act_count + getBlockSize() == count)
				{
					writeChunk(pin, out, getBlockSize());
				}
				else
				{
					writeChunk(pin, out, count - act_count);
				}
				onChunkDone(pin, out);
			}
			catch (EndOfStreamException e)
			{
				onEnd(pin, out);
				break;
			}
		}
	}
	
	public byte[] decodeString(String in) throws IOException
	{
		byte[] in_buf = new byte[in.length()];
		// This deprecated form of String.getBytes keeps only the low eight bits of each char.
		in.getBytes(0, in.length(), in_buf, 0);
		ByteArrayInputStream in_s = new ByteArrayInputStream(in_buf);
		ByteArrayOutputStream out_s = new ByteArrayOutputStream();
		process(in_s, out_s);
		return out_s.toByteArray();
	}

	protected int readCount(PushbackInputStream in, OutputStream out)
	{
		return getRunLength();
	}
	
	protected abstract void writeChunk(PushbackInputStream in, OutputStream out, int chunklen)
		throws IOException;
	
	/**
	 * Returns len when the buffer is filled, the number of bytes read when input ends partway, or
	 * -1 when nothing was read.
	 */
	protected int readFully(InputStream in, byte buf[], int off, int len)
		throws IOException
	{
		for (int i = 0; i < len; i++)
		{
			int c = in.read();
			if (c == -1)
				return i == 0 ? -1 : i;
			buf[i + off] = (byte) c;
		}
		
		return len;
	}
	
	protected abstract int getRunLength();
	
	protected abstract int getBlockSize();
	
	protected void onStart(PushbackInputStream in, OutputStream out)
	{
	}
	
	protected void onEnd(PushbackInputStream in, OutputStream out)
	{
	}
	
	protected void onChunkDone(PushbackInputStream in, OutputStream out)
	{
	}
}
