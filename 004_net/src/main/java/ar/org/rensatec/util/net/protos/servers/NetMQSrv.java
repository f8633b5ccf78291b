/*
 * Queue server. initServidor() runs the inherited init and logs the input queue. Each
 * esperaNuevaCx() reads one message from the queue and wraps it, together with the current message
 * id, in a NetMQ1MsgSrv. The caller then uses that object to read the request and write the reply.
 * The server clears its own message id after each wrap, so the next read starts without it.
 */
package ar.org.rensatec.util.net.protos.servers;

import ar.org.rensatec.util.net.protos.NetMQProto;
import ar.org.rensatec.util.net.protos.NetProto;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NetMQSrv extends NetMQProto implements NetServerProto
{
    // Initialize Jakarta Commons Log
    private static final Log log = LogFactory.getLog( NetMQSrv.class );
    
    public NetMQSrv( String szAlias, Properties props, String szPrefKeyVal )
    throws Exception
    {
        super( szAlias, props, szPrefKeyVal, true );
    }

    public boolean esServidor()
    {
        return true;
    }

    public void initServidor() throws Exception
    {
        this.init();
        log.info(
            this.getAlias() + " ATIENDE escuchando en la cola " + this.getInQueueName() + this
        );
    }

    public NetProto esperaNuevaCx() throws Exception
    {
        byte[] newMsg = null;
        NetMQ1MsgSrv netMQ1ms = null;
        try {
            newMsg = this.read();
            // When the read yields null, the error is only logged and null is returned. Callers
            // must therefore check for null instead of expecting an exception.
            if(newMsg!=null){
                netMQ1ms = new NetMQ1MsgSrv( this, newMsg, this.getMessageId() );
                // The id has already been copied into the per-message object, so it is safe to
                // clear it here.
                this.setMessageId( null );
            }
            else{
                log.error( "No llego ningun mensaje" );
            }
            return netMQ1ms;
        }
        catch( Exception e ) {
            log.error( e.getMessage(), e );
            throw e;
        }
    }
    
    public String toString()
    {
        return " ["+super.toString()+"]";
    }
}
