package ar.org.rensatec.util.des;

import ar.org.rensatec.util.HexString;

/**
 * <P>Clase para Encriptar/Desencriptar mediante DES con kcom default.
 * <P>El buffer se completa con espacios hasta 8 bytes y se encripta con DES simple
 * usando la clave dada o la clave predefinida (kcom).
 */
public class BBVA_CONS_DES {
  public static final String KCOM_DFLT = "0000000000000000";
  public static final int MAXLEN = 8;


  /**
   * Encripta el szBuffer utilizando el szKCom dado
   * @param szKCom kcom a utilizar (de 16)
   * @param szBuffer buffer a encriptar
   * @return el buffer encriptado en hexa
   */
  public static String encriptar(String szKCom, String szBuffer) throws Exception {
    // Se cuentan los bytes y no los caracteres (una letra acentuada ocupa mas de uno)
    byte[] datos=szBuffer.getBytes();
    int len_Buffer=datos.length;

    // The limit counts bytes, so accented text can fail below 8 characters. An empty buffer
    // encrypts a block of 8 spaces.
    if (len_Buffer>MAXLEN) {
      throw new Exception("Longitud buffer supera 8");
    }

    if (szKCom==null) {
      szKCom=KCOM_DFLT;
    }

    // Generamos clave para usar con DES
    DES cryptor = new DES();
    // The key comes as hex, and 16 hex digits give the 8 bytes DES expects.
    byte[] ky = HexString.fromHexString(szKCom);
    cryptor.makeKey(ky);
    ky=null;

    // Generamos el plain text para encriptar
    byte[] pt = new byte[MAXLEN];

    // LLenamos con espacios.
    for (int i = 0; i < pt.length; i++) {
      // Pads to one full DES block, so "ABC" is encrypted as "ABC" followed by five spaces.
      pt[i] = (byte) 0x20;
    }

    // Obtenemos el array con los datos a codificar
    System.arraycopy(datos,
		     0,
		     pt,
		     0,
		     len_Buffer);

    // Definimos el array resultado para encriptar.
    byte[] ct = new byte[MAXLEN];

    // DES encrypit plain text (pt) and put results in cypher text 
    // (ct) offset 0, with a true -- which means 
    // an encrypt operation.
    cryptor.des(pt, 0, ct, 0, true);

    // Convertimos el array binario a hexa
    szBuffer=HexString.toHexString(ct).toUpperCase();

    // Liberamos objetos
    pt=ct=null;
    cryptor=null;

    // The result is always 16 uppercase hex characters.
    return szBuffer;
  }

  /**
   * Encripta el szBuffer utilizando el kcom default
   * @param szBuffer buffer a encriptar
   * @return el buffer encriptado en hexa
   */
  public static String encriptar(String szBuffer) throws Exception {
    return encriptar(null,szBuffer);
  }

  /**
   * Desencripta el szBuffer utilizando el szKCom dado
   * @param szKCom kcom a utilizar (de 16)
   * @param szBuffer buffer a desencriptar en hexa
   * @return el buffer desencriptado
   */
  public static String desencriptar(String szKCom, String szBuffer) throws Exception {
    int len_Buffer=szBuffer.length();
    // One 8-byte block written as hex is always 16 characters, so any other length is rejected
    // before decoding.
    if (len_Buffer!=(MAXLEN*2)) {
      throw new Exception("Longitud buffer distinta a 16");
    }

    if (szKCom==null) {
      szKCom=KCOM_DFLT;
    }

    // Generamos clave para usar con DES
    DES cryptor = new DES();
    byte[] ky = HexString.fromHexString(szKCom);
    cryptor.makeKey(ky);
    ky=null;

    // Obtenemos el cypher text a desencriptar
    byte[] ct = HexString.fromHexString(szBuffer);

    // Definimos el array resultado para desencriptar.
    byte[] pt = new byte[MAXLEN];

    // DES decrypt cypher text (ct) and put results in plain text 
    // (pt) offset 0, with a false -- which means 
    // a decrypt operation.
    cryptor.des(ct, 0, pt, 0, false);

    // Convertimos el array binario a texto
    szBuffer=new String(pt);

    // Liberamos objetos
    pt=ct=null;
    cryptor=null;

    // Strips the space padding added by encriptar, along with any spaces at either end of the
    // original text, so those spaces don't survive a round trip.
    return szBuffer.trim();
  }

  /**
   * Desencripta el szBuffer utilizando el kcom default
   * @param szBuffer buffer a desencriptar
   * @return el buffer desencriptado
   */
  public static String desencriptar(String szBuffer) throws Exception {
    return desencriptar(null,szBuffer);
  }


/**
 * Para debug: Se pasa un parametro -e|-d seguido del buffer
 */
  public static void main(String argv[]) throws Exception {
    if(argv.length!=2) {
      System.out.println("Uso: [-e|-d] buffer");
      System.exit(-1);
    }
    String szBuffer=argv[1];
    String szResultado=null;
    String szBufferAux=null;
    if (argv[0].equals("-e")) {
      szResultado=encriptar(szBuffer);
      szBufferAux=desencriptar(szResultado);
    }
    else {
      szResultado=desencriptar(szBuffer);
      szBufferAux=encriptar(szResultado);
    }
    System.out.println("El buffer fue: ["+szBuffer+"]");
    System.out.println("El bufferAux fue: ["+szBufferAux+"]");
    System.out.println("El resultado fue: ["+szResultado+"]");
    // With -d the comparison is made on hex text, and encriptar returns uppercase, so lowercase
    // hex input reports ERROR.
    System.out.println("Status "+(szBuffer.equals(szBufferAux)? "OK":"ERROR"));
  }
}
