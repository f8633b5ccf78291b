package ar.org.rensatec.util;

import ar.org.rensatec.util.des.DES;

public class EncryptCnls {
	
	/**
	 * Since ct is 8 bytes, the result is always 16 uppercase hex digits.
	 */
	public static String encrypt( String clave, String KCom) {
		DES cryptor = new DES();

		/* definir la clave de cifrado */
		byte[] ky = HexString.fromHexString(KCom); // 8 bytes, or 16 hex
													// characters
		cryptor.makeKey(ky);
		ky = null;

		/* cifrar un texto (completado con ceros hasta 16 caracteres) */
		byte[] pt = HexString.fromHexString(clave + "0000000000000000".substring(0, Math.max(0, 16 - clave.length())));
		byte[] ct = new byte[8];

		cryptor.des(pt, 0, ct, 0, true);
		clave = HexString.toHexString(ct);
		clave = clave.toUpperCase();

		pt = ct = null;
		cryptor = null;

		return clave;
	}

}
