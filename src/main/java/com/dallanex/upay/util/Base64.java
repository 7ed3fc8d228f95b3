package com.dallanex.upay.util;

public class Base64
{
	/**
	 * Translates the specified byte array into Base64 string.
	 * 
	 * @param buf the byte array, or null
	 * @return the translated Base64 string, or null if buf is null
	 */
	public static final String encode(byte[] buf)
	{
		if (buf == null)
			return null;
		
		int size = buf.length;
		byte[] ar = null;
		// Two spare zero bytes let a last partial group read i+1 and i+2 in bounds.
		byte[] ibuf = new byte[size + 2];
		System.arraycopy(buf, 0, ibuf, 0, size);
		// Four chars per three bytes, rounded up: 4 bytes give (6/3)*4 = 8 chars.
		ar = new byte[((ibuf.length/3)*4)];
		int i = 0;
		int j = 0;
		while (i < size)
		{
			ar[j]   = (byte)((ibuf[i] >>> 2) & 0x3F);
			ar[j+1] = (byte)(((ibuf[i] << 4) & 0x3F) | ((ibuf[i+1] >>> 4) & 0x0F));
			ar[j+2] = (byte)(((ibuf[i+1] << 2) & 0x3F) | ((ibuf[i+2] >>> 6) & 0x03));
			ar[j+3] = (byte)(ibuf[i+2] & 0x3F);
			i += 3;
			j += 4;
		}
		// Maps 6-bit values to A-Z, a-z, 0-9, '+', '/'. The next loop pads past index size*4/3
		// with '=', so 4 bytes pad indices 6 and 7.
		for(i=0; i<ar.length; i++)
		{
			if(ar[i] < 26)
			{
				ar[i] += 65;
			}
			else if(ar[i] < 52)
			{
				ar[i] = (byte)(ar[i] + 97 - 26);
			}
			else if(ar[i] < 62)
			{
				ar[i] = (byte)(ar[i] + 48 - 52);
			}
			else if(ar[i] < 63) // 62
			{
				ar[i] = 43;
			}
			else // 63
			{
				ar[i] = 47;
			}
		}
		// append ==
		for(i=ar.length-1; i>size*4/3; i--)
			ar[i] = 61;
		return new String(ar);
	}

	/**
	 * Translates the specified Base64 string into a byte array.
	 * 
	 * @param s the Base64 string, or null
	 * @return the byte array (not null) or null
	 */
	public static final byte[] decode(String s)
	{
		if (s == null)
			return null;
		return decode(s.getBytes());
	};

	/**
	 * Translates the specified Base64 string into a byte array.
	 * 
	 * @param data the base64 encoded data (not null)
	 * @return the byte array (not null)
	 */
	public static final byte[] decode(byte[] data)
	{
		int len = data.length;
		int c = 0;
		// Trailing '=' are not counted: "QUI=" gives len 3, and 3 - 4/4 = 2 output bytes.
		while (data[len-1] == '=')
			len--;
		byte[] out = new byte[len - data.length/4];
		// Rewrites the caller's array in place; decode(String) passes a fresh getBytes() array.
		for(int i=0; i<data.length; i++)
		{
			if (data[i] == '=')
				data[i] = 0;
			else if (data[i] == '/')
				data[i] = 63;
			else if (data[i] == '+')
				data[i] = 62;
			else if (data[i] >= '0' && data[i] <= '9')
				data[i] += 4;
			else if (data[i] >= 'a' && data[i] <= 'z')
				data[i] -= 71;
			else if (data[i] >= 'A' && data[i] <= 'Z')
				data[i] -= 65;
		}
		int i = 0;
		// Fills whole triples; the steps below write the last one or two bytes.
		while(c < out.length-2)
		{
			out[c]   = (byte)((data[i] << 2) & 0xFF | (data[i+1] >>> 4) & 0x03);
			out[c+1] = (byte)((data[i+1] << 4) & 0xFF | (data[i+2] >>> 2) & 0x0F);
			out[c+2] = (byte)((data[i+2] << 6) & 0xFF | (data[i+3] & 0x3F));
			i += 4;
			c += 3;
		}
		if (c < out.length)
			out[c] = (byte)((data[i] << 2) & 0xFF | (data[i+1] >>> 4) & 0x03);
		c++;	
		if (c < out.length && i+2 < data.length)
			out[c] = (byte)((data[i+1] << 4) & 0xFF | (data[i+2] >>> 2) & 0x0F);
		return out;
	};
}
