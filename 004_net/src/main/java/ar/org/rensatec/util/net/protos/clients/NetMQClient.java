/*
 * Client side of a message-queue request and reply exchange. The constructor sets up the inherited
 * queue handling and reads a disconnect flag from the properties. open() runs the inherited
 * init(), and sendTrx() writes one request buffer and then reads one reply. open() has to run
 * before sendTrx(), because sendTrx relies only on the inherited write and read.
 */
package ar.org.rensatec.util.net.protos.clients;

import ar.org.rensatec.util.PropertiesUtils;
import ar.org.rensatec.util.net.NetException;
import ar.org.rensatec.util.net.protos.NetMQProto;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NetMQClient extends NetMQProto implements NetClientProto
{
    // Initialize Jakarta Commons Log
    private static final Log log = LogFactory.getLog( NetMQClient.class );
    
    public static final String PROP_VERB_DISCONNECT_SUFIX = "mq.disconnect";
    private boolean bDisconnect = true;

    public NetMQClient( String szClientAlias, Properties props, String szPrefKeyVal )
    throws Exception
    {
        super( szClientAlias, props, szPrefKeyVal, false );
        
        // The key is the prefix followed by "mq.disconnect", so a prefix of "cli." gives
        // "cli.mq.disconnect". The string "FALSE" is passed as the default value, and the result
        // overwrites the initial true.
        this.bDisconnect =
                PropertiesUtils.getBooleanProp( props, szPrefKeyVal + PROP_VERB_DISCONNECT_SUFIX, "FALSE" );
    }

    public boolean getDisconnect()
    {
        return this.bDisconnect;
    }

    public void open()
    throws Exception
    {
        this.init();
    }

    public byte[] sendTrx(
        byte[] aOutputBuf
    ) throws NetException
    {
        byte[] aResp = null;
        try {
            // A null buffer skips the exchange entirely and returns null without touching the
            // queue.
            if (aOutputBuf != null) {
                this.write( aOutputBuf );
                aResp = this.read();
            }
            log.debug( "Se retornan " + (aResp != null ? aResp.length : 0) + " bytes" );
            return aResp;
        }
        catch( NetException ne ) {
            // A NetException is rethrown as it is, so it is not wrapped twice.
            throw ne;
        }
        catch( Exception re ) {
            // Any other failure is logged and then wrapped in a NetException that keeps the
            // original cause.
            log.error( this, re );
            throw new NetException( re.getMessage(), re );
        }
    }
}
