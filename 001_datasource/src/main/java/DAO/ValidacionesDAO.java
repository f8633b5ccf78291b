/*
 * Validates a parsed input file's header and detail records against fixed rules and two stored
 * procedures, and writes one pipe-separated log line per checked record. validacionesCabecera
 * checks the header's file name, emission date, declared line count and declared quantity sum,
 * plus the verdict of a header procedure. validacionesDetalle checks each detail line: a per-line
 * procedure, increasing order numbers, repeated remito values, numeric limits and the
 * price-times-quantity total, and it adds lote keys to the caller's list. Each check appends a
 * message starting with " | " to an error string, and an empty string means valid. Both methods
 * log through the writer returned by Config.get().getLog().
 */
package DAO;

import datasource.Config;

import entidades.Cabecera;
import entidades.Detalle;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ValidacionesDAO {
	/**
	 * Upper bound for the gap between unit price times quantity and the declared total; the gap is
	 * truncated to two decimals before it is compared with this value.
	 */
	private static BigDecimal TOLERANCIA_PERMITIDA = new BigDecimal(0.01);
	/**
	 * Static, so it is shared by every caller; it is written only when a header passes, holding
	 * that header's file name without extension.
	 */
	private static String nombreArchivoCabecera = "";

	/**
	 * Returns true only when no header message was produced. The messages are also stored on
	 * cabecera and logged. sizeDetalle is compared with the declared line count, separately from
	 * listaDetalle.size().
	 */
	public static boolean validacionesCabecera(Connection con, Cabecera cabecera, int sizeDetalle, List<Detalle> listaDetalle) throws Exception {
		CallableStatement cs = null;
		boolean ret = true;
		String errores   = "";

		try {
			// An empty detail list skips every other header check and yields a single message.
			if (( listaDetalle.size()!=0) ) {
				// Order number 0 marks a header to validate in full; the negative values handled
				// in the else branch each map to one fixed message instead.
				if (cabecera.getNroOrden() == 0) {
					if (!cabecera.getNombreArchivo().isEmpty()) {
						final String inputFilePath = Config.getInputfilepath();
						// Keeps only the text after the last '/', or the whole path when it has no
						// '/'.
						final String inputFileName = inputFilePath.substring(inputFilePath.lastIndexOf('/') + 1);
						if (!(cabecera.getNombreArchivo().equalsIgnoreCase(inputFileName))) {
							errores += " | El nombre del archivo de entrada no coincide con el de la cabecera. "  + 
           		        		"Cabecera: " + cabecera.getNombreArchivo() + " Real: " + inputFileName;							
						}
						// The name without its extension (the text before the first dot, or the
						// whole name when it has none) must be exactly 14 characters.
						String nombreArc = cabecera.getNombreArchivo().trim().split("\\.", 2)[0]; 
						if (nombreArc.length() != 14) {
							errores += " | Longitud de nombre de archivo no es correcto. ";
						}
					} else {
						errores += " | Nombre del archivo de entrada no informado";
					}
					
					// The procedure is given the real input file name, not the name declared in
					// the header.
					final String inputFilePath = Config.getInputfilepath();
					final String inputFileName = inputFilePath.substring(inputFilePath.lastIndexOf('/') + 1);
					
					cs = con.prepareCall("{call sp_CFS_IASF_ValidacionesCabecera(?,?,?,?)}");
					cs.setString(1, cabecera.getIdProveedor());
					cs.setString(2, inputFileName);
					cs.registerOutParameter(3, Types.INTEGER);
					cs.registerOutParameter(4, Types.VARCHAR);
					
					cs.execute();
					// A nonzero status in output 3 means the procedure rejected the header, and
					// its text in output 4 becomes the message.
					if (cs.getInt(3) != 0) {
						errores += " | " + cs.getString(4).trim();
					}
					cs.close();
					
					if (cabecera.getFechaEmision().isEmpty()) {
						errores += " | Fecha de emision no informada";
					} else if (!validarFecha(cabecera.getFechaEmision())) {
						errores += " | Fecha de emision no valida";
					}
						
					// The count must parse as an int equal to sizeDetalle; a value such as "12a"
					// gives the not-an-integer message instead of the mismatch.
					if (!cabecera.getCantLineasDetalle().isEmpty()) {
						int cantLineasDetalle = 0;
						try {
							cantLineasDetalle = Integer.parseInt(cabecera.getCantLineasDetalle());
							if (cantLineasDetalle != sizeDetalle) {
								errores += " | La cantidad de registros de detalle no coincide con la cantidad " + 
			        		        		"informada en la cabecera. Cabecera: " + cantLineasDetalle + " Real: " + sizeDetalle; 
							}
						} catch (NumberFormatException nfe) {
							errores += " | Cantidad no es un entero";
						}
					} else {
						errores += " | Cantidad no informada";
					}
						
					if (!cabecera.getSumaCantidad().isEmpty()) {
						BigDecimal sumaCantidad = BigDecimal.ZERO;
						try {
							sumaCantidad = new BigDecimal(cabecera.getSumaCantidad());
							// The check uses the decimal's string form, so the sign and decimal
							// point count too: "123456789" passes and "1234567890" is flagged.
							if (String.valueOf(sumaCantidad).trim().length()>9) {
								errores = errores + " | VALOR DEL CAMPO CANTIDAD EN ARCHIVO SUPERA LONGITUD DEFINIDA.";
							}
							// compareTo ignores scale, so a declared "10.0" matches an accumulated
							// 10.
							if (!(sumaCantidad.compareTo(cabecera.getAcumCantPiezas()) == 0 )) {
								errores += " | La suma de valores del campo Cantidad de los registros de detalle " + 
			        		        		"no coincide con la suma informada en la cabecera. Cabecera: " + cabecera.getSumaCantidad() + 
			        		        		" Real: " + cabecera.getAcumCantPiezas();
							}
						} catch (Exception e) {
								errores += " | Suma de cantidades no es un entero";							
						}
					} else {
						errores += " | Suma de cantidades no informada";
					}
				} else {
					if (cabecera.getNroOrden() == -1) {
						errores += " | Archivo vacï¿½o";
					} else if (cabecera.getNroOrden() == -2) {
						errores += " | Nro de orden en cabecera no informado";
					} else if (cabecera.getNroOrden() == -3) {
						errores += " | Nro de orden contiene caracteres alfanumericos";
					} else if (cabecera.getNroOrden() == -4) {
						errores += " | Nro de orden en cabecera no es igual a cero";
					}
				}		
			} else {
				errores += " | archivo sin registros de detalle.";
			}	
			// Always set, even to the empty string, so the header keeps only this run's result.
			cabecera.setErrores(errores);
			if (!errores.isEmpty()) {
				grabarLogCabecera(cabecera);
			}
		} catch (SQLException e) {
		    e.printStackTrace();
			errores += " | " + e.getMessage();
			cabecera.setErrores(errores);
			grabarLogCabecera(cabecera);
		} catch (NullPointerException e) {
			errores += " | Archivo vacï¿½o";
			cabecera.setErrores(errores);
			grabarLogCabecera(cabecera);
		} finally {
			// The result depends only on errores; an SQLException adds its message.
			if (!errores.isEmpty()) {
				ret = false;
			} 
		}
		if (ret) nombreArchivoCabecera = cabecera.getNombreArchivo().trim().split("\\.", 2)[0];
		return ret;
	}

	/**
	 * Validates every line, even after failures, and returns false if any line produced a message.
	 * Each line's state is logged as 'V' (valid), 'N' (procedure said not to import, remaining
	 * checks skipped) or 'E' (any message). The lotes list belongs to the caller and only gains
	 * entries.
	 */
	public static boolean validacionesDetalle(Connection con, List<Detalle> listDetalle, Cabecera cabecera, List<String> lotes) throws Exception {
		FileWriter log;
		int nroOrdenAnt = 0;
		boolean validar;
		Detalle detalle;
		CallableStatement cs = null;

		// The four output parameters take positions 8 to 11, after the seven inputs set below.
		final int iCodError  			 = 8;
		final int iMsgError  			 = iCodError  + 1;
		final int iSector    			 = iMsgError  + 1;
		final int iRemitoRepetido  		 = iSector    + 1;

		boolean ret = true;
		// Holds the remito values seen across every line of this call, to detect repeats.
		List<String> remitos = new ArrayList<String>();
		log = Config.get().getLog();
		for (final Iterator<Detalle> sc = listDetalle.iterator(); sc.hasNext();) {
	    	String errores= "";
			char estado = 'V';
			detalle = sc.next();
			
			try {				
			    	// Lines flagged with order numbers -1, -2, -3 or -5 skip the procedure and get
			    	// only the matching message in the else branch.
			    	if ( (detalle.getNroOrden() != -1) && (detalle.getNroOrden() != -2) && (detalle.getNroOrden() != -3) && (detalle.getNroOrden() != -5) ) {
					validar = true;
					cs = con.prepareCall("{call sp_CFS_IASF_ValidacionesDetalle(?,?,?,?,?,?,?,?,?,?,?)}");
					cs.setString(1, detalle.getProducto());
					cs.setString(2, cabecera.getIdProveedor());
					cs.setString(3, detalle.getSector());
					cs.setString(4, detalle.getPeriodoFact());
					cs.setString(5, detalle.getTipoComprb());
					cs.setString(6, detalle.getRemito());
    				cs.setString(7, detalle.getUnidadVal());

					cs.registerOutParameter(iCodError, Types.INTEGER);
					cs.registerOutParameter(iMsgError, Types.VARCHAR);
					cs.registerOutParameter(iSector, Types.VARCHAR);
					cs.registerOutParameter(iRemitoRepetido, Types.VARCHAR);
					cs.execute();
					
					// Status 0 with message "N" marks the line as not to import. A nonzero status
					// adds the procedure's message, but validar stays true, so the remaining
					// checks still run.
					if (cs.getInt(iCodError) == 0) {
						if (cs.getString(iMsgError) != null && cs.getString(iMsgError).equals("N")) {
							detalle.setImportar(false);
							validar = false;
						} else {
							detalle.setImportar(true);
						}
					} else {
						errores += cs.getString(iMsgError);
					}

					if (validar) {
						// nroOrdenAnt is 0 only before a nonnegative order number has been seen,
						// so this enforces that the first such line is 1. For orders 1, 2, 2 the
						// third line fails the next check.
						if ( (nroOrdenAnt == 0) && (detalle.getNroOrden()!=1) ) {
							errores += " | El nï¿½mero de orden del primer registro de detalle a importar no es 1";
						}
						if ( detalle.getNroOrden() <= nroOrdenAnt ) {
							errores += " | El nï¿½mero de orden no es mayor al del registro anterior a importar";
						}
						// Repeats are checked only when output 11 is "N"; the first occurrence is
						// recorded, and later ones are flagged.
						if (cs.getString(iRemitoRepetido) != null && cs.getString(iRemitoRepetido).equals("N")) {
							if (remitos.indexOf(detalle.getRemito()) == -1) {
								remitos.add(detalle.getRemito());
							} else {
								errores += " | Remito ya informado previamente para el mismo producto";								
							}
						}						
						BigDecimal cantidad = BigDecimal.ZERO;
						try {
							// Quantity must be a positive whole number of at most seven
							// characters. For example "12.5" gives the decimals message, and "0"
							// gives the positive message.
							cantidad = new BigDecimal(detalle.getCantidad());
							if (String.valueOf(cantidad).trim().length()>7) {
								errores = errores + " | Valor del campo Cantidad supera el maximo permitido.";
							}
							if (!(cantidad.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0)) {
								errores += " | Cantidad tiene decimales";
							}
							if (!(cantidad.compareTo(BigDecimal.ZERO) == 1)) {
								errores += " | El campo cantidad debe ser un entero positivo";
							}
						} catch (NumberFormatException nfe) {
							errores += " | Cantidad no es numï¿½rico";
						}

						BigDecimal precioUnitario = BigDecimal.ZERO;
						try	{
							precioUnitario = new BigDecimal(detalle.getPrecioUnit());
							if (!(precioUnitario.compareTo(BigDecimal.ZERO) == 1)) {
								errores += " | El campo Precio unitario en uni. val. de detalle debe ser numerico positivo";
							}
							// Counts the digits after the point in the string form, so 1.23456
							// (five decimals) is flagged and 1.2345 passes.
							if (!(precioUnitario.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0)) {														
								final int posDec   = precioUnitario.toString().indexOf(".");
								String decimal = precioUnitario.toString().substring(posDec+1, precioUnitario.toString().length());									
								if (decimal.length()>4) {
									errores = errores + " | Valor del campo Precio Unitario supera el maximo permitido.";
								} 
							}
							
						} catch (NumberFormatException nfe) {
							errores += " | Precio unitario no es numï¿½rico";
						}
											
						// Runs even when parsing failed, using the zero left in precioUnitario.
						// 123456.7 has a six-digit integer part and is flagged.
						final int posEnt   = precioUnitario.toString().indexOf(".");
						String entero = precioUnitario.toString();
						if(posEnt != -1) {
							entero = precioUnitario.toString().substring(0, posEnt);
						}
						if (entero.length()>5) {
							errores = errores + " | Valor del campo Precio Unitario supera el maximo permitido.";
						}
						
						try	{
						    //PRECIO TOTAL EN UNID. VAL.
							final BigDecimal precioTotal = new BigDecimal(detalle.getPrecioTotal());
							if (!(precioTotal.compareTo(BigDecimal.ZERO) == 1)) {
								errores += " | El campo Precio total en Unid. Val. de detalle debe ser numerico positivo";
							} else {
								// The total may have at most nine integer digits and two decimals,
								// and the decimals are checked only when the integer part is
								// within limits.
								final int posEntT   = precioTotal.toString().indexOf(".");
								String enteroT = precioTotal.toString();
								if(posEntT != -1) {
									enteroT = precioTotal.toString().substring(0, posEntT);
								}
								if (enteroT.length()>9) {
									errores = errores + " | Valor del campo Precio Total supera el maximo permitido.";
								} else {
									if (!(precioTotal.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0)) {
										final int posDec   = precioTotal.toString().indexOf(".");
										String decimal = precioTotal.toString().substring(posDec+1, precioTotal.toString().length());									
										if (decimal.length()>2) {
											errores = errores + " | Valor del campo Precio Total supera el maximo permitido.";
										} 
									}
								}
								// If either parse failed, its operand is still zero here. For unit
								// 2.5 and quantity 4, a total of 10.02 leaves a gap of 0.02 and is
								// flagged; 10.009 truncates to 0.00 and passes.
								BigDecimal precioCalculado = precioUnitario.multiply(cantidad);
								BigDecimal diferencia = precioCalculado.subtract(precioTotal);
								diferencia = diferencia.abs();
								diferencia = diferencia.setScale(2, BigDecimal.ROUND_DOWN);
								// The result of this call is discarded, so precioCalculado keeps
								// its value.
								precioCalculado.scaleByPowerOfTen(4);
								int val = diferencia.compareTo(TOLERANCIA_PERMITIDA);
								if (val >= 0) {
									errores += " | Precio total no es igual a precio unitario por cantidad";										
								}
							}
						} catch (NumberFormatException nfe) {
							errores += " | Precio total no es numï¿½rico";
						}

						// A null number is first stored as empty on the line, so the log shows an
						// empty field and the line gets the missing-number message.
						if (detalle.getNroComprb() == null) {
							detalle.setNroComprb("");
						}
						if (detalle.getNroComprb().trim().equalsIgnoreCase("")) {
							errores += " | Nro de Comprobante no informado";
						}

						String sector = "";
						// A blank sector on the line is replaced by the procedure's sector, which
						// is also saved as the line's default so the log shows it.
						if ((cs.getString(iSector) != null)	&& (detalle.getSector().trim().length() == 0)) {
							detalle.setSectorDefault(cs.getString(iSector));
							sector = cs.getString(iSector);
						} else {
							sector = detalle.getSector();
						}
						// With sector "10", period "7" and product "55" the key is "10-7-55"; each
						// distinct key is added to the caller's list once.
						final String lote = sector + "-" + detalle.getPeriodoFact() + "-" + detalle.getProducto();
						if ((lotes.indexOf(lote) == -1)) {
							lotes.add(lote);
						}
					} else {
						estado = 'N';
					}
				} else {
					if (detalle.getNroOrden() == -1) {
						errores += " | Archivo vacï¿½o";
					} else if (detalle.getNroOrden() == -2) {
						errores += " | Nro de orden no informado";
					} else if (detalle.getNroOrden() == -3) {
						errores += " | Nro de orden contiene caracteres alfanumericos";
					} else if (detalle.getNroOrden() == -5) {
						errores += " | Nro de orden en detalle es negativo";
					}
				}
				// This is reached only if no exception occurred. After an SQL or other error the
				// previous order number is kept for the next line, and the error's message is the
				// line's error. Lines flagged negative keep the previous order number too.
				if (detalle.getNroOrden() >= 0) {
					nroOrdenAnt = detalle.getNroOrden();	// Se almacena el nro de orden para la siguiente oportunidad
				}
				detalle.setErrores(errores);
			} catch (SQLException e) {
			    e.printStackTrace();
			    errores += " | " + e.getMessage();
			} catch (Exception e) {
			    e.printStackTrace();
			    errores += " | " + e.getMessage();
			} finally {
				// cs is not reset per line, so a flagged line closes the statement left from an
				// earlier line.
				if (cs != null) {
					cs.close();
				}
		    	// Any message overrides 'V' or 'N' with 'E'.
		    	if (!errores.isEmpty()) {
					estado = 'E';
					ret = false;
				}
				grabarLogDetalle(log, detalle, estado, errores);
		    }
		}
		
		return ret;
	}
	
	/**
	 * Logs the header as order number, provider, file name, date, declared count and declared sum
	 * joined by "|". The error text is appended straight after the sum, since each message already
	 * begins with " | ".
	 */
	private static void grabarLogCabecera(Cabecera cab) throws Exception {
		FileWriter log  = Config.get().getLog();
		final PrintWriter pw = new PrintWriter(log);
		String linea = "";
		// Flagged order numbers are logged as a blank field.
		if ((cab.getNroOrden() != -1) && (cab.getNroOrden() != -2) && (cab.getNroOrden() != -3) && (cab.getNroOrden() != -4)) {
			linea += cab.getNroOrden() + "|";	
		} else {
			linea += " |";
		}				
		linea += cab.getIdProveedor() + "|";
		linea +=  cab.getNombreArchivo() + "|";
		linea +=  cab.getFechaEmision() + "|";
		linea +=  cab.getCantLineasDetalle() + "|";
		linea +=  cab.getSumaCantidad();
		linea +=  cab.getErrores();
		pw.println(linea);
	}
	
	/**
	 * Writes one detail line to the shared log in field order, followed by the state character and
	 * then any messages.
	 */
	private static void grabarLogDetalle(FileWriter log, Detalle det, char estado, String errores) {
		final PrintWriter pw = new PrintWriter(log);
		String linea = "";  
		if ( (det.getNroOrden() != -1) && (det.getNroOrden() != -2) && (det.getNroOrden() != -3) && (det.getNroOrden() != -5) ) {
			linea += det.getNroOrden() + "|";	
		} else {
			linea += " |";
		}
		linea += det.getPeriodoFact() + "|";
		// A default sector set during validation takes precedence over the sector read from the
		// line.
		if (det.getSectorDefault() != null) {
			linea += det.getSectorDefault() + "|";
		} else {
			linea += det.getSector() + "|";
		}
		linea += det.getTipoComprb() + "|";
		linea += det.getNroComprb() + "|";
		linea += det.getRemito() + "|";
		linea += det.getProducto() + "|";
		linea += det.getCantidad() + "|";
		linea += det.getUnidadVal() + "|";
		linea += det.getPrecioUnit() + "|";
		linea += det.getPrecioTotal() + "|";
		linea += det.getObservaciones() + "|";		
		linea += estado;
		if (!(errores.equals(""))) {
			linea += errores;
		}
		pw.println(linea);
	}
	
	/**
	 * Accepts only a trimmed value exactly as long as the yyyy-MM-dd pattern (ten characters) that
	 * also parses non-leniently. A single-digit month fails the length check, and an impossible
	 * day such as 30 in month 02 fails parsing.
	 */
	public static boolean validarFecha(final String fecha) {
		boolean esValida = false;
		if (fecha == null) {
			return esValida;
		}
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		if (fecha.trim().length() != dateFormat.toPattern().length()) {
			return esValida;
		}
		dateFormat.setLenient(false);
		try {
			dateFormat.parse(fecha.trim());
			esValida = true;
		} catch (ParseException pe) {
			esValida = false;
		}
		return esValida;
	}
}
