package ar.org.rensatec.util.net;

/**
 * Varias utils de comunicaciones
 *
 */
public class NetUtils
{

	/**
	 * Convierte un INT de 4 bytes en un array de 4 bytes
	 */
	static public byte[] htonl(long l)
	{
		// Writes the low 4 bytes of l most significant first, e.g. 258 gives 00 00 01 02; higher
		// bits are dropped.
		byte[] y = new byte[4];
		for (int i = 0; i < y.length; i++)
		{
			y[y.length - i - 1] = (byte) ((l >> (8 * i)) & 0xFF);
		}
		return y;
	}
	
	/**
	 * Convierte un array a un long
	 */
	static public long ntohl(byte[] y)
	{
		long val = 0;
		// Expects at most 4 bytes; from a fifth byte on the shift count is negative.
		for (int i = 0; i < y.length; i++)
		{
			val |= ((long) (y[i] & 0xFF)) << (8 * (3 - i));
		}
		return val;
	}

	static public byte[] htons(int l)
	{
		// Writes the low 2 bytes, most significant first, e.g. 258 gives 01 02.
		byte[] y = new byte[2];
		for (int i = 0; i < y.length; i++)
		{
			y[y.length - i - 1] = (byte)((l >> (8 * i)) & 0xFF);
		}
		return y;
	}

	/**
	 * Convierte un array a un int
	 */
	static public int ntohs(byte[] y)
	{
		int val = 0;
		// Expects at most 2 bytes; more give negative shift counts.
		for (int i = 0; i < y.length; i++)
		{
			val |= (y[i] & 0xFF) << (8 * (1 - i));
		}
		return val;
	}

}
