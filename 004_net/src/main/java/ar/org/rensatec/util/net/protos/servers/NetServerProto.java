package ar.org.rensatec.util.net.protos.servers;

import ar.org.rensatec.util.net.protos.NetProto;

/**
 * Server side of a transport: initialize once, then loop accepting connections.
 */
public interface NetServerProto
{
    /** Retorna verdadero si es servidor (Solo las implementaciones que soporten dos modos de conexion retornan false) */
    public boolean esServidor();

    /** Inicializacion particular al modo de conexion como servidor */
    public void initServidor() throws Exception;
    
    /**
     * Blocks until a new peer or message arrives and returns a protocol object dedicated to it.
     */
    public NetProto esperaNuevaCx() throws Exception;
}
