package ar.org.rensatec.util.des;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * <P>DES simple sobre bloques de 8 bytes.
 * <P>Se define la clave con makeKey y se cifra o descifra un bloque con des.
 */
public class DES {
  /**
   * Null until makeKey is called; des before it fails in init and comes out as
   * IllegalStateException.
   */
  private SecretKeySpec key;

  /**
   * Define la clave de cifrado
   * @param key clave de 8 bytes
   */
  public void makeKey(byte[] key) {
    // Only the first 8 bytes are used; a shorter array makes SecretKeySpec throw
    // IllegalArgumentException.
    this.key = new SecretKeySpec(key, 0, 8, "DES");
  }

  /**
   * Cifra o descifra un bloque de 8 bytes
   * @param in buffer de entrada
   * @param inOff posicion del bloque en la entrada
   * @param out buffer de salida
   * @param outOff posicion del bloque en la salida
   * @param encrypt true para cifrar, false para descifrar
   */
  public void des(byte[] in, int inOff, byte[] out, int outOff, boolean encrypt) {
    try {
      // ECB without padding: exactly one 8-byte block per call, no IV, and a new Cipher each time.
      Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
      cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);
      cipher.doFinal(in, inOff, 8, out, outOff);
    } catch (Exception e) {
      // Checked crypto exceptions are rethrown unchecked, with the original kept as the cause.
      throw new IllegalStateException("Error DES: " + e.getMessage(), e);
    }
  }
}
