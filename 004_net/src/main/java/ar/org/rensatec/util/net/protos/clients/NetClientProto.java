/*
 * Declares the client contract: open and close a connection, report disconnection, and exchange a
 * transaction as raw bytes.
 */
package ar.org.rensatec.util.net.protos.clients;

import ar.org.rensatec.util.net.NetException;

/**
 * Interface comun a todos los clientes
 *
 */
public interface NetClientProto
{
	public abstract void open ()
	throws Exception;
	
	public abstract void close ()
	throws Exception;
	
	public abstract boolean getDisconnect ();
	
	/**
	 * Unlike open and close, failures here surface only as NetException.
	 */
	public abstract byte[] sendTrx (
		byte[] trx
		) throws NetException;
}
