package ar.org.rensatec.util.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: TcpComunicUtils</p>
 * <p>Description: Clase padre para las comunicaciones mediante el protocolo TCP.</p>
 *
 */
public class TcpComunicUtils extends ComunicUtils {

	private static final Log log = LogFactory.getLog(TcpComunicUtils.class);
	
	/**
	 * Chunk size for reads; readWithLong also caps its buffer at this size, so a large declared
	 * length only allocates memory as bytes actually arrive.
	 */
	private static final int LONG_CHUNKS = 1024;
	public static final char LONG_PAQ_FORMAT_ASCII = 'c';
	public static final char LONG_PAQ_FORMAT_NETWORK_BYTE_ORDER = 'n';
	private static final String COMUNIC_ERR_CERRARON_CONEXION = "Cerraron la conexion del otro lado";
	
	/**
	 * Socket de comunicacion.
	 */
	private Socket socket = null;

	/**
	 * Socket timeout in milliseconds applied after the first chunk of an unframed read; -1 keeps
	 * the value from the two-argument constructor.
	 */
	private int timeBetweenRecvs = -1;
	
	/**
	 * Width in bytes of the length prefix; 0 means messages are read until end of stream or
	 * timeout with no prefix. The binary format only distinguishes 2 bytes from any other width,
	 * which is read as 4.
	 */
	private int longPaquete = 0;
	private char formatLongPaquete = LONG_PAQ_FORMAT_ASCII;
	/**
	 * When true, the prefix value counts its own width: a 400-byte body with a 4-byte prefix is
	 * sent as "0404" in ASCII.
	 */
	private boolean longPaqueteSeIncluye = true;
	
	/**
	 * Constructor que recibe el cnfiguracion para el socket necesario para la comunicacion.
	 */
	public TcpComunicUtils(String szNombre, Socket socket, int timeout, int timeBetweenRecvs, int longPaquete) {
		super("TCP",szNombre,timeout);
		this.socket = socket;
		this.timeBetweenRecvs = timeBetweenRecvs;
		this.longPaquete = longPaquete;
	}
	
	/**
	 * Constructor que recibe el cnfiguracion para el socket necesario para la comunicacion.
	 */
	public TcpComunicUtils(String szNombre, Socket socket, int timeout) {
		this(szNombre, socket, timeout, -1, 0); 
	}

	/* =========================================================================
	 * Getters/Setters
	 * =========================================================================*/
	/**
	 * @return Returns the socket.
	 */
	public Socket getSocket() {
		return socket;
	}

	/**
	 * @param socket The socket to set.
	 */
	public void setSocket(Socket socket) {
		this.socket = socket;
	}
	
	/**
	 * @return Returns the timeBetweenRecvs.
	 */
	public int getTimeBetweenRecvs() {
		return timeBetweenRecvs;
	}

	/**
	 * @param timeBetweenRecvs The timeBetweenRecvs to set.
	 */
	public void setTimeBetweenRecvs(int timeBetweenRecvs) {
		this.timeBetweenRecvs = timeBetweenRecvs;
	}

	/**
	 * @return Returns the longPaquete.
	 */
	public int getLongPaquete() {
		return longPaquete;
	}

	/**
	 * @param longPaquete The longPaquete to set.
	 */
	public void setLongPaquete(int longPaquete) throws Exception {
		if (longPaquete > 0)
			this.longPaquete = longPaquete;
		else
			throw new Exception ("La longitud del paquete debe ser mayor a cero");
	}

	/**
	 * @return Returns the formatLongPaquete.
	 */
	public char getFormatLongPaquete() {
		return this.formatLongPaquete;
	}

	/**
	 * @param formatLongPaquete The formatLongPaquete to set.
	 */
	public void setFormatLongPaquete(char formatLongPaquete) throws IOException {
		if (formatLongPaquete == LONG_PAQ_FORMAT_ASCII || formatLongPaquete == LONG_PAQ_FORMAT_NETWORK_BYTE_ORDER)
			this.formatLongPaquete = formatLongPaquete;
		else
			throw new IOException("Formato para la longitud del paquete incorrecto:" + formatLongPaquete);
	}
	
	/**
	 * @return Returns the result of 'this.longPaqueteSeIncluye'.
	 */
	public boolean isLongPaqueteIncluida() {
		return this.longPaqueteSeIncluye;
	}

	/**
	 * @param longPaqueteSeIncluye The longPaqueteSeIncluye to set.
	 */
	public void setLongPaqueteSeIncluye(boolean longPaqueteSeIncluye) {
		this.longPaqueteSeIncluye = longPaqueteSeIncluye;
	}

	/* =========================================================================
	 * Comunicacion por TCP
	 * =========================================================================*/
    /**
     * Maneja el error ocurrido cerrando el socket.
     * @param szTexto - Texto que acompanha el error.
     * @param e - Exception ocurrida.
     */
	protected void manageErrorComunic (String szTexto, Exception e) throws Exception {
		// The flag is set and the socket closed before rethrowing, so the caller always receives
		// the original exception and the connection cannot be reused after a failure.
		setErrorComunic(true); //Seteo el flag de error en la comunicacion.
    	try { //Cierro el socket.
    		getSocket().close();
    	}
    	catch (Exception e1) {
    	}
		log.error(szTexto+": "+e.getMessage(), e);
		throw e;
	}
	
	/**
	 * Lee de la conexion provista el mensaje de respuesta, sin utilizar la longitud 
	 * del mensaje para su lectura.
	 * 
	 * @param bis BufferedInputStream por el cual se leera la respuesta.
	 * @return Devuelve la respuesta recibida del host a traves del socket.
	 */
	private byte[] readWithoutLong(BufferedInputStream bis) throws IOException {
		byte[] aRet = null;
		byte[] aBufAux1 = null;
		int nRead = 0;
		int nReadTotal = 0;
		String szRutina = "readWithoutLong";
		byte[] aBufRead = new byte[LONG_CHUNKS];
		
    	try {
        	// Reads until end of stream or a timeout; since there is no length prefix, the end of
        	// the message is detected only by the peer closing or by silence.
        	while (true) {
        		nRead = bis.read(aBufRead,0,aBufRead.length);
        		
        		if (nRead >= 0) {
	        		//Inicializo los aBufAux2 con el tamanho en bytes leidos menos los leidos hasta el momento.
	        		byte[] aBufAux2 = new byte[(nReadTotal+nRead)];
	        		
	        		//Copio el buffer acumulado (si hubo) al aBufAux2
	        		if (nReadTotal > 0)
	        			System.arraycopy(aBufAux1, 0, aBufAux2, 0, nReadTotal); 
	        		
	        		//Copio el buffer leido al aBufAux2
	        		System.arraycopy(aBufRead, 0, aBufAux2, nReadTotal, nRead);
	        		
	        		nReadTotal += nRead; //Incremento la cantidad de bytes leidos.
	        		aBufAux1 = aBufAux2; //Paso el buffer auxiliar al buffer final.
        		}
        		else //Se llego al final del mensaje.
        			break;
	        		
        		// After the first chunk the timeout switches to timeBetweenRecvs, so the first
        		// byte may wait for the full timeout while later gaps use the shorter limit; -1
        		// keeps the timeout as it is.
        		if (getTimeBetweenRecvs() >= 0)
        			getSocket().setSoTimeout(getTimeBetweenRecvs());
        	}
    	}
		catch (InterruptedIOException ie) {
			log.debug("Dio el InterruptedIOException: " + ie.getMessage() + " (nRead=" + nRead + "; nReadTotal=" + nReadTotal + ")");
			// A timeout after some data counts as the end of the message; only a timeout with
			// nothing read is an error.
			if (nReadTotal == 0) //Si no se leyo ningun byte, se relanza la excepcion. Sino el mensaje sera lo que se hayan leido.
				throw new InterruptedIOException (szRutina + ": TIMEOUT: " + ie.getMessage());
		}
		catch (IOException e) {
			throw new IOException (szRutina + ": " + e.getMessage());
		}
		
		
		// Reaching end of stream with zero bytes read means the peer closed the connection rather
		// than sending an empty message.
		if (nReadTotal > 0) { //Se leyo al menos un byte del mensaje.
			aRet = new byte[nReadTotal];
			System.arraycopy(aBufAux1, 0, aRet, 0, nReadTotal);
			return aRet;
		}
		else //Si el read devuelve -1 sin haber leido ningun byte del mensaje,
	    	 //se cerro la conexion del otro lado.
			throw new IOException(szRutina + ": " + COMUNIC_ERR_CERRARON_CONEXION);
	}
	
	/**
	 * Lee de la conexion provista el mensaje de respuesta, usando la longitud 
	 * del mensaje para su lectura de un BufferedInputStream.
	 * 
	 * @param bis BufferedInputStream por el cual se leera el mensaje.
	 * @param nLongALeer Longitud del mensaje a leer se espera a leer.
	 * @return Devuelve el mensaje recibido del host a traves del socket.
	 */
	private byte[] readWithLong(BufferedInputStream bis, int nLongALeer) throws Exception {
		int nReadTotal = 0;
		String szRutina = "readWithLong";
		// A length of 0 is allowed and returns an empty array without reading.
		if (nLongALeer < 0)
			throw new IOException(szRutina + ": Longitud de mensaje incorrecta: " + nLongALeer);
		//El buffer crece a medida que se reciben los bytes del mensaje.
		ByteArrayOutputStream aBuf = new ByteArrayOutputStream(Math.min(nLongALeer, LONG_CHUNKS));
		byte[] aBufRead = new byte[Math.min(nLongALeer, LONG_CHUNKS)];
		
    	try {
    		int nReadAux = 0;
	    	while (nReadTotal < nLongALeer) {
	    		// Never requests past nLongALeer, so bytes belonging to the next message stay in
	    		// the stream.
	    		nReadAux = bis.read(aBufRead, 0, Math.min(aBufRead.length, nLongALeer-nReadTotal));
	    		if (nReadAux >= 0) {
	    			aBuf.write(aBufRead, 0, nReadAux);
	    			nReadTotal += nReadAux;
	    		}
	    		else
	    			break;
	    	}
    	}
		catch (InterruptedIOException ie) {
			// A timeout after partial data falls through to the length check below and is reported
			// as a short read.
			if (nReadTotal == 0)
				throw new InterruptedIOException (szRutina + ": TIMEOUT: " + ie.getMessage());
		}
		catch (IOException e) {
			throw new IOException (szRutina + ": " + e.getMessage());
		}
		
		// Any shortfall is an error: zero bytes means the peer closed, otherwise the received and
		// expected counts are reported.
		if (nReadTotal != nLongALeer) {
			if (nReadTotal == 0)
				throw new IOException(szRutina + ": " + COMUNIC_ERR_CERRARON_CONEXION);
			else
				throw new IOException(szRutina + ": Cantidad de bytes recibida incorrecta (Recibidos="+nReadTotal+" Esperados="+nLongALeer+")");
		}
		
		return (nReadTotal == nLongALeer ? aBuf.toByteArray() : null);
	}
	
	/**
	 * Lee de la conexion provista el mensaje de respuesta.
	 * @return Devuelve la respuesta recibida del host a traves del socket.
	 */
	public byte[] read() throws Exception {
		//Inicializo las variables.
		BufferedInputStream bis = null;
		byte[] aRet = null;
		byte[] aLongBuf = null;
		int nLongRta = 0;
		String tam = "";
		
		//Leo la respuesta.
		try {
        	// The initial timeout is set on every read because readWithoutLong may have left the
        	// shorter between-receives value.
        	getSocket().setSoTimeout(getTimeout());

        	// A new stream is created on every call; its one-byte buffer sends every read straight
        	// to the socket, so it never takes bytes of the next message.
        	bis = new BufferedInputStream(getSocket().getInputStream(), 1);
        	
        	if (getLongPaquete() > 0) { //Si el largo del paquete a leer es mayor a 0.
        		aLongBuf = new byte[getLongPaquete()];
	        	aLongBuf = readWithLong(bis, getLongPaquete());
	    		if (getFormatLongPaquete() == LONG_PAQ_FORMAT_ASCII) { //Si el largo del paquete esta informado como caracteres ASCII (Ej: '0403')
					tam = new String(aLongBuf);
					// ASCII prefixes must be all digits; anything else throws
					// NumberFormatException, which is handled as a communication error.
					nLongRta = Integer.parseInt(tam);
	    		}
	    		else if (getLongPaquete() == 2) { //Si la longitud del mensaje es de 2 bytes binarios
					nLongRta = NetUtils.ntohs(aLongBuf);
	    		}
	    		else  { //Si la longitud del mensaje es de 4 bytes binarios
					nLongRta = (int)NetUtils.ntohl(aLongBuf);
	    		}
	    		
	    		// With the prefix included, "0404" and a width of 4 leave 400 body bytes. A
	    		// declared length smaller than the width gives a negative count, which
	    		// readWithLong rejects.
	    		if (isLongPaqueteIncluida()) //Si el largo del paquete se incluye en el mensaje a leer, se lo descuenta para leer el mensaje sin el largo.
	    			aRet = readWithLong(bis, nLongRta - getLongPaquete());
	    		else //El largo del paquete no se incluye en el mensaje a leer, se lo lee completo.
	    			aRet = readWithLong(bis, nLongRta);
        	}
        	else //Largo del paquete vale 0.
        		aRet = readWithoutLong(bis);
		
			// The dump runs only after a complete read, so a failed read is never dumped.
			dump(aLongBuf, aRet, false);
		}catch (Exception e) {
			manageErrorComunic("Exception recibiendo mensaje - ", e);
		}
		
		// Returns null only when a message is null-free; failures always throw from
		// manageErrorComunic.
		return aRet;
	}

	/**
	 * Envia un mensaje traves de la conexion provista.
	 * @param aReq Mensaje que se enviara por el socket.
	 */
	public void write(byte[] aReq) throws Exception {
		String tam = "";
		byte[] aTam = null;
		OutputStream os = null;
		long nLong = -1;
		
		// A null message is ignored silently and nothing is sent.
		if(aReq == null)
			return;
		
		if (getLongPaquete() > 0) { //Si el largo del paquete es mayor a 0.
			nLong = aReq.length;
			if (isLongPaqueteIncluida()) //Si se incluye el largo del paquete, se lo suma al largo del mensaje original.
				nLong += getLongPaquete();
			
        	if (getFormatLongPaquete() == LONG_PAQ_FORMAT_ASCII) { //Si el largo del paquete esta informado como caracteres ASCII (Ej: '0403')
        		// leftPad never truncates: a length with more digits than the width is an error.
        		tam = StringUtils.leftPad(nLong+"", getLongPaquete(), "0");
        		if (tam.length() > getLongPaquete())
        			throw new IOException("Longitud de mensaje excede el largo del paquete: " + nLong);
        		aTam = tam.getBytes();
        	}
    		else if (getLongPaquete() == 2) { //Si la longitud del mensaje es de 2 bytes binarios
    			// The length is cast to int for a 2-byte prefix; values above 65535 cannot be
    			// represented in that width.
    			aTam = NetUtils.htons((int)nLong);
    		}
    		else  { //Si la longitud del mensaje es de 4 bytes binarios
		    	aTam = NetUtils.htonl(nLong);
    		}
		}
    	
		//Envio el mensaje.
    	try {
	    	dump(aTam, aReq, true);
    		os = getSocket().getOutputStream();
	    	// The prefix and body are written separately; the peer sees one contiguous stream
	    	// either way.
	    	if (aTam != null)
	    		os.write(aTam);
        	os.write(aReq);
        	if (isFlush())
        		os.flush();
    	}
    	catch (Exception e) {
    		manageErrorComunic("Exception enviando mensaje", e);
    	}
	}
	
	/**
	 * Cierra la conexion TCP, liberando todos recursos agregados al socket y a la conexion en si misma. 
	 */
	public void close() {
		// The streams are closed in their own try block so that a failure there never prevents the
		// socket itself from closing.
		try {
			if (socket != null) {
				socket.getInputStream().close();
				socket.getOutputStream().close();
			}
		} catch (Exception e) {
		}
		
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {}
	}

	/**
	 * Devuelve si la conexion esta establecida. Metodo argegado para soportar JDK 1.3.
	 */
	public boolean isConnEstablished() {
		Method m = null;
		Boolean b = null;
		boolean bSocketOk = true;
		
		try {
			try {
				// Looked up by reflection so the class still loads on runtimes without
				// Socket.isConnected; if the method is missing, the connection is assumed
				// established.
				m = Socket.class.getMethod("isConnected", null);
			}
			catch (NoSuchMethodException e) {}
	
			if (m != null) { //SI estamos en JDK-1.4 o mayor
				b = (Boolean)m.invoke(getSocket(), null);
				bSocketOk = b.booleanValue();
			}
		} catch (Exception e) {
			log.warn("No se pudo validar el socket: "+e.getMessage(), e);
		} 
		
		// Also returns true when the reflective call fails, so a false result comes only from
		// isConnected itself.
		return bSocketOk;
	}
}
