/*
 * TCP server. initServidor binds a ServerSocket to the inherited port, using the configured listen
 * backlog. Each esperaNuevaCx blocks in accept and returns a new NetTcpSrv built from this one
 * through the private copy constructor, with the accepted socket attached through nuevaCx.
 * initServidor must run first, because ss stays null until it does.
 */
package ar.org.rensatec.util.net.protos.servers;

import ar.org.rensatec.util.net.NetException;
import ar.org.rensatec.util.net.protos.NetProto;
import ar.org.rensatec.util.net.protos.NetTcpProto;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NetTcpSrv extends NetTcpProto implements NetServerProto
{
    // Initialize Jakarta Commons Log
    private static final Log log = LogFactory.getLog( NetTcpSrv.class );
    
    private static final String PROP_VERB_LISTEN_QUEUE_SUFIX = "tcp.listenQueue";
    
    private static final String LISTEN_QUEUE_DFLT = "50";

    private int nListenQueue = 0;

    private ServerSocket ss = null;

    public NetTcpSrv( String szServerAlias, Properties props, String szPrefKeyVal )
    throws Exception
    {
        super( szServerAlias, props, szPrefKeyVal );
        
        // The backlog is parsed from the "tcp.listenQueue" suffix and defaults to "50". A value
        // that is not a number makes parseInt throw NumberFormatException, so construction fails.
        this.nListenQueue = Integer.parseInt( getProperty( PROP_VERB_LISTEN_QUEUE_SUFIX, LISTEN_QUEUE_DFLT ) );
    }

    /**
     * Used only by esperaNuevaCx. In the copy, ss stays null and nListenQueue stays 0, so the copy
     * serves the one accepted socket and never listens itself.
     */
    private NetTcpSrv( NetTcpSrv oriSrv )
    throws Exception {
        super( oriSrv );
    }

    public void initServidor() throws Exception
    {
        try {
            this.ss = new ServerSocket( getPort(), this.nListenQueue );
            log.info(
                this.getAlias() + " ATIENDE en el port " + getPort() + " con una cola de listen de " + this.nListenQueue
            );
        }
        catch( Exception e ) {
            // The port is appended to the cause message, so a bind failure on port 8080 reads
            // "<cause>, al inicializar el ServerSocket 8080".
            throw new NetException( e.getMessage() + ", al inicializar el ServerSocket " + getPort(), e );
        }
    }

    public NetProto esperaNuevaCx() throws Exception {
        NetTcpSrv netTS = null;
        try {
            // Blocks until a client connects. The listening socket stays with this instance, while
            // each accepted socket goes to the copy.
            Socket s = this.ss.accept();
            InetAddress ia = s.getInetAddress();
            log.debug( "Conexion recibida desde " + ia );
            netTS = new NetTcpSrv( this );
            netTS.nuevaCx( s );
            return netTS;
        }
        catch( Exception e ) {
            log.error( e.getMessage(), e );
            throw e;
        }
    }

    public boolean esServidor()
    {
        return true;
    }
}
