/*
 * Wraps one message that the queue server has already received, so a handler can treat it like a
 * connection. read() hands out the stored message once. write() sends the reply through the
 * inherited queue write and may retry it. The message id passed to the constructor is stored
 * through setMessageId before any write can happen.
 */
package ar.org.rensatec.util.net.protos.servers;

import ar.org.rensatec.util.net.NetException;
import ar.org.rensatec.util.net.protos.NetMQProto;

import com.ibm.mq.MQException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NetMQ1MsgSrv extends NetMQProto
{
    // Initialize Jakarta Commons Log
    private static final Log log = LogFactory.getLog( NetMQ1MsgSrv.class );
    
    private byte[] message = null;

    public NetMQ1MsgSrv( NetMQSrv srv, byte[] msg, byte[] messageId ) throws Exception
    {
        super( srv );
        this.message = msg;
        setMessageId( messageId );
    }

    /**
     * Left empty, because this object holds only the message in memory and opens nothing of its
     * own.
     */
    public void close()
    {
    }

    public byte[] read() throws Exception
    {
        byte[] ret = message;
        // Clearing the field means a second read() returns null, so the handler sees the request
        // only once.
        this.message = null;
        log.info( "Se retornan " + (ret != null ? ret.length : 0) + " bytes" );
        return ret;
    }

    public void write( byte[] aOutputBuf ) throws Exception
    {
        try {
            super.write( aOutputBuf );
        }
        catch( NetException ne ) {
            MQException mqe = ((MQException) ne.getCause());
            // When isErrorParaReconexion accepts the cause, the write is retried exactly once. A
            // failure on that retry propagates from the second call.
            if (isErrorParaReconexion( mqe, true )) {
                log.warn( this + " Intentamos volver a enviar la respuesta" );
                super.write( aOutputBuf );
            }
            else {
                throw ne;
            }
        }
    }
    
}
