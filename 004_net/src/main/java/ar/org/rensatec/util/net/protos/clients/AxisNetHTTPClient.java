package ar.org.rensatec.util.net.protos.clients;

import java.net.URL;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;

/**
 * Extensión de NetHttpClient 
 * para poder setearle los atributos necesarios
 * y mostrar un método para obtener la Url configurada 
 */
public class AxisNetHTTPClient extends NetHttpClient
{
	public AxisNetHTTPClient (final String tid, final Properties props, final String prefix)
	throws Exception
	{
		super(tid, props, prefix);
	}
	
	// Configura el cliente y lo abre
	public void configureClient(final URL endpoint, final HttpClient httpClient)
	throws Exception
	{
		// The URL and client must be set before open() below, since opening uses the configured
		// state; reordering would open with stale settings.
		this.setUrl(endpoint.toString());
		this.httpClient = httpClient;
		
		// Abre la conexión luego de configurar el cliente
		super.open();
	}
	
	/**
	 * Overridden only to make the inherited URL accessor public.
	 */
	public String getRelativeUrl ()
	{ return super.getRelativeUrl(); }
}
