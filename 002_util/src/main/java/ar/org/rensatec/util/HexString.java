/*
 * Converts between byte arrays and hex text, plain or with colon-separated pairs, and offers small
 * byte helpers. The colon variants strip or insert colons around the plain conversions.
 * toHexString emits lowercase digits and toHexStringCon2Ptos uppercases them.
 */
package ar.org.rensatec.util;

/**
 * Esta contiene metodos para trabajar con cadenas hexadecimales. 
 *
 */
public class HexString 
{
	public static final char DOSPTOS = ':';

	/**
	 * The check is case-insensitive, and an empty string counts as hex.
	 */
	public static boolean isHexString(String hex)
	{
		boolean esHexa = true;
		hex = hex.toUpperCase();
		for (int i=0; i<hex.length() && esHexa; i++)
			esHexa = (hex.charAt(i)>='0' && hex.charAt(i)<='9') || (hex.charAt(i)>='A' && hex.charAt(i)<='F');
		return esHexa;
	}
	
	/**
	 * Gives the length without trailing zero bytes: {1,0,2,0,0} gives 3, and an all-zero array
	 * gives 0.
	 */
	public static int byteArrayLength(byte[] b) {
		int count = b.length;
		for (int i = b.length - 1; i >= 0; i--) {
			if (b[i] == (byte) 0x00) {
				count--;
			} else {
				break;
			}
		}
		return count;
	}

	public static byte[] fromHexString(String hex)
	{
		// An odd trailing character is dropped: "ABC" converts to the single byte 0xAB.
		int hexLength = hex.length() & ~1;
		int capacity = hexLength >> 1;
		int length = 0;
		byte[] buf = new byte[capacity];
		for(int i = 0; i < hexLength; i += 2)
		{
			if(length == capacity)
			{
				int newCapacity = capacity << 1;
				byte[] tmp = new byte[newCapacity];
				System.arraycopy(buf, 0, tmp, 0, capacity);
				capacity = newCapacity;
				buf = tmp;
			}
			buf[length++] = (byte)((Character.digit(hex.charAt(i), 16) << 4) | Character.digit(hex.charAt(i + 1), 16));
		}
		if(length < capacity)
		{
			byte[] tmp = new byte[length];
			System.arraycopy(buf, 0, tmp, 0, length);
			buf = tmp;
		}
		return buf;
	}

	public static byte[] fromHexStringCon2Ptos(String hex)
	{
		String hexSin2Ptos = "";
		
		int longitud = hex.length();
		// Colons are detected only after position 0. Input is then read as pairs, each optionally
		// followed by a colon, so "0A:1B" becomes "0A1B".
		if (hex.indexOf(DOSPTOS) > 0)
		{
			int offset=0;
			while (offset < longitud){
				hexSin2Ptos += hex.substring(offset, offset+2);
				offset += 2;
				if (offset < longitud && hex.charAt(offset)==DOSPTOS) offset++;
			}
		}
		else
			hexSin2Ptos = hex;
		return fromHexString(hexSin2Ptos);
	}
	
	public static String toHexString(byte[] buf)
	{
		int bufLength = buf.length;
		StringBuffer hex = new StringBuffer(bufLength << 1);
		for(int i = 0; i < bufLength; i++)
		{
			hex.append(Character.forDigit((buf[i] >> 4) & 0xF, 16));
			hex.append(Character.forDigit(buf[i] & 0xF, 16));
		}
		return hex.toString();
	}

	public static String toHexStringCon2Ptos(byte[] buf)
	{
		String hexResult = "";
		String hex = toHexString(buf).toUpperCase();
		int longitud = hex.length();
		for (int offset=0; offset < longitud; offset+=2)
			hexResult += ((offset>0) ? ":" : "") + hex.substring(offset, offset+2);
		return hexResult;
	}
	
	/**
	 * Returns the signed difference of the first unequal bytes, or 0 if all match; throws if the
	 * range runs past either array.
	 */
	public static int arraycompare(byte[] src, int srcOff, byte[] dst, int dstOff, int len)
		throws ArrayIndexOutOfBoundsException
	{
		//es como strcmp()
		int diff;
		while (len > 0)
		{
			if (srcOff < src.length && dstOff < dst.length)
			{
				if ((diff = (src[srcOff++] - dst[dstOff++])) != 0)
					return diff;
			}
			else
				throw new ArrayIndexOutOfBoundsException("arraycompare");
			len--;
		}
		return 0;
	}
	
	/**
	 * Integer.decode accepts forms such as 0x41 or #41; unparsable input yields char 0.
	 */
	public static char getCharFromHex(String HexStr){
		char res = 0;
		try{
			res = (char) Integer.decode( HexStr).intValue();				
		}catch (Exception e) {
		}
		return res;
	}
}
