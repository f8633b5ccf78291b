/*
 * TCP client for a single request and reply. The constructor reads the host and the disconnect
 * flag through the inherited getProperty. open() opens a connection to that host and the inherited
 * port through nuevaCx. sendTrx writes the request and reads one reply on that connection. Unlike
 * the queue client, sendTrx does no wrapping, so any NetException from write or read reaches the
 * caller unchanged.
 */
package ar.org.rensatec.util.net.protos.clients;

import ar.org.rensatec.util.net.NetException;
import ar.org.rensatec.util.net.protos.NetTcpProto;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NetTcpClient extends NetTcpProto implements NetClientProto
{
    // Initialize Jakarta Commons Log
    private static final Log log = LogFactory.getLog( NetTcpClient.class );
    
    public static final String PROP_VERB_HOST_SUFIX = "tcp.host";
    public static final String PROP_VERB_DISCONNECT_SUFIX = "tcp.disconnect";
    
    private static final String HOST_DFLT = "localhost";

    private String szHost = null;
    private boolean bDisconnect = true;

    public NetTcpClient( String szClientAlias, Properties props, String szPrefKeyVal ) throws Exception
    {
        super( szClientAlias, props, szPrefKeyVal );
        
        // The host is read from the "tcp.host" suffix and falls back to "localhost" when
        // getProperty returns the default.
        this.szHost = getProperty( PROP_VERB_HOST_SUFIX, HOST_DFLT );
        // Boolean.valueOf gives true only for "true", in any letter case. Any other text,
        // including a misspelling, gives false.
        this.bDisconnect = Boolean.valueOf( getProperty( PROP_VERB_DISCONNECT_SUFIX, "FALSE" ) ).booleanValue();
    }

    public void open() throws NetException
    {
        this.nuevaCx( getHost(), getPort() );
    }

    public byte[] sendTrx( byte[] aOutputBuf ) throws NetException
    {
        byte[] aResp = null;
        // A null buffer returns null without writing or reading anything.
        if (aOutputBuf != null) {
            this.write( aOutputBuf );
            aResp = this.read();
        }
        log.debug( "Se retornan " + (aResp != null ? aResp.length : 0) + " bytes" );
        return aResp;
    }

    public String getHost()
    {
        return this.szHost;
    }

    public boolean getDisconnect()
    {
        return this.bDisconnect;
    }

}
