package entidades;

import java.math.BigDecimal;

/**
 * Header record of an imported file; counts and totals are kept as the strings read, with
 * acumCantPiezas the only numeric accumulator.
 */
public class Cabecera {
	private int nroOrden;
	private String idProveedor;
	private String nombreArchivo;
	private String fechaEmision;
	/**
	 * Declared number of detail lines, held as text, so any comparison with the real count needs
	 * parsing first.
	 */
	private String cantLineasDetalle;
	/**
	 * Declared sum of quantities, also text; acumCantPiezas is the BigDecimal counterpart.
	 */
	private String sumaCantidad;
	private String observaciones;
	/**
	 * Batch number; as a primitive int it reads 0 until set, never null.
	 */
	private int loteFact;
	/**
	 * Error text for the header; null means nothing has been recorded yet.
	 */
	private String errores;


	/**
	 * Starts null, not zero, so code that adds to it must initialise it first.
	 */
	private BigDecimal acumCantPiezas;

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
	 * @return the idProveedor
	 */
	public String getIdProveedor() {
		return idProveedor;
	}
	/**
	 * @param idProveedor the idProveedor to set
	 */
	public void setIdProveedor(String idProveedor) {
		this.idProveedor = idProveedor;
	}
	/**
	 * @return the nombreArchivo
	 */
	public String getNombreArchivo() {
		return nombreArchivo;
	}
	/**
	 * @param nombreArchivo the nombreArchivo to set
	 */
	public void setNombreArchivo(String nombreArchivo) {
		this.nombreArchivo = nombreArchivo;
	}
	/**
	 * @return the fechaEmision
	 */
	public String getFechaEmision() {
		return fechaEmision;
	}
	/**
	 * @param fechaEmision the fechaEmision to set
	 */
	public void setFechaEmision(String fechaEmision) {
		this.fechaEmision = fechaEmision;
	}
	/**
	 * @return the cantLineasDetalle
	 */
	public String getCantLineasDetalle() {
		return cantLineasDetalle;
	}
	/**
	 * @param cantLineasDetalle the cantLineasDetalle to set
	 */
	public void setCantLineasDetalle(String cantLineasDetalle) {
		this.cantLineasDetalle = cantLineasDetalle;
	}
	/**
	 * @return the sumaCantidad
	 */
	public String getSumaCantidad() {
		return sumaCantidad;
	}
	/**
	 * @param sumaCantidad the sumaCantidad to set
	 */
	public void setSumaCantidad(String sumaCantidad) {
		this.sumaCantidad = sumaCantidad;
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
	 * @return the acumCantPiezas
	 */
	public BigDecimal getAcumCantPiezas() {
		return acumCantPiezas;
	}
	/**
	 * @param acumCantPiezas the acumCantPiezas to set
	 */
	public void setAcumCantPiezas(BigDecimal acumCantPiezas) {
		this.acumCantPiezas = acumCantPiezas;
	}
	/**
	 * @return the loteFact
	 */
	public int getLoteFact() {
		return loteFact;
	}
	/**
	 * @param loteFact the loteFact to set
	 */
	public void setLoteFact(int loteFact) {
		this.loteFact = loteFact;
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
