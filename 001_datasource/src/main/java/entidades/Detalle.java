package entidades;

/**
 * One detail line of an imported file; amounts and quantities stay as strings, so format checks
 * happen wherever they are parsed.
 */
public class Detalle {
	private int nroOrden;
	private String periodoFact;
	private String sector;
	private String tipoComprb;
	private String nroComprb;
	private String remito;
	private String producto;
	/**
	 * Quantity as text; it may be blank or non-numeric until validated.
	 */
	private String cantidad;	
	private String unidadVal;
	/**
	 * Unit and total price are strings, so no arithmetic relation between them is enforced here.
	 */
	private String precioUnit;
	private String precioTotal;
	private String observaciones;
	/**
	 * Only lines with this flag set are counted as imported; it defaults to false, so a line is
	 * excluded unless something marks it.
	 */
	private boolean importar;
	/**
	 * Sector to use when the line carries none of its own.
	 */
	private String sectorDefault;
	/**
	 * Error text for this line; null when no error has been recorded.
	 */
	private String errores;
	/**
	 * @return the nroOrden
	 */
	public int getNroOrden() {
		return nroOrden;
	}
	/**
	 * @param nroOrden the nroOrden to set
	 */
	public void setNroOrden(int nroOrden) {
		this.nroOrden = nroOrden;
	}
	/**
	 * @return the periodoFact
	 */
	public String getPeriodoFact() {
		return periodoFact;
	}
	/**
	 * @param periodoFact the periodoFact to set
	 */
	public void setPeriodoFact(String periodoFact) {
		this.periodoFact = periodoFact;
	}
	/**
	 * @return the sector
	 */
	public String getSector() {
		return sector;
	}
	/**
	 * @param sector the sector to set
	 */
	public void setSector(String sector) {
		this.sector = sector;
	}
	/**
	 * @return the tipoComprb
	 */
	public String getTipoComprb() {
		return tipoComprb;
	}
	/**
	 * @param tipoComprb the tipoComprb to set
	 */
	public void setTipoComprb(String tipoComprb) {
		this.tipoComprb = tipoComprb;
	}
	/**
	 * @return the nroComprb
	 */
	public String getNroComprb() {
		return nroComprb;
	}
	/**
	 * @param nroComprb the nroComprb to set
	 */
	public void setNroComprb(String nroComprb) {
		this.nroComprb = nroComprb;
	}
	/**
	 * @return the remito
	 */
	public String getRemito() {
		return remito;
	}
	/**
	 * @param remito the remito to set
	 */
	public void setRemito(String remito) {
		this.remito = remito;
	}
	/**
	 * @return the producto
	 */
	public String getProducto() {
		return producto;
	}
	
	/**
	 * @param producto the producto to set
	 */
	public void setProducto(String producto) {
		this.producto = producto;
	}
	
	/**
	 * @return the cantidad
	 */
	public String getCantidad() {
		return cantidad;
	}
	/**
	 * @param cantidad the cantidad to set
	 */
	public void setCantidad(String cantidad) {
		this.cantidad = cantidad;
	}
	/**
	 * @return the unidadVal
	 */
	public String getUnidadVal() {
		return unidadVal;
	}
	/**
	 * @param unidadVal the unidadVal to set
	 */
	public void setUnidadVal(String unidadVal) {
		this.unidadVal = unidadVal;
	}
	/**
	 * @return the precioUnit
	 */
	public String getPrecioUnit() {
		return precioUnit;
	}
	/**
	 * @param precioUnit the precioUnit to set
	 */
	public void setPrecioUnit(String precioUnit) {
		this.precioUnit = precioUnit;
	}
	/**
	 * @return the precioTotal
	 */
	public String getPrecioTotal() {
		return precioTotal;
	}
	/**
	 * @param precioTotal the precioTotal to set
	 */
	public void setPrecioTotal(String precioTotal) {
		this.precioTotal = precioTotal;
	}
	/**
	 * @return the observaciones
	 */
	public String getObservaciones() {
		return observaciones;
	}
	/**
	 * @param observaciones the observaciones to set
	 */
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
	/**
	 * @return the importar
	 */
	public boolean isImportar() {
		return importar;
	}
	/**
	 * @param importar the importar to set
	 */
	public void setImportar(boolean importar) {
		this.importar = importar;
	}
	/**
	 * @return the sector default
	 */
	public String getSectorDefault() {
		return sectorDefault;
	}
	/**
	 * @param sectorDefault the sector default to set
	 */
	public void setSectorDefault(String sectorDefault) {
		this.sectorDefault = sectorDefault;
	}
	/**
	 * @return the errores
	 */
	public String getErrores() {
		return errores;
	}
	/**
	 * @param errores the errores to set
	 */
	public void setErrores(String errores) {
		this.errores = errores;
	}
}
