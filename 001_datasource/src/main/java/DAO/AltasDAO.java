/*
 * Writes an imported billing lot to the database through stored procedures: a header, then its
 * detail rows, then a log entry. insertarCabeceraYDetalles turns off auto-commit and runs the
 * header and detail inserts on one connection. The header procedure returns a lot number, which is
 * kept in the static nroLote and read by the details and by the success log text. Only
 * insertarRegistroLog commits, so the inserted lot stays pending until the log is written. Each
 * method reports failure as false, whether from an exception or from a nonzero status output
 * parameter.
 */
package DAO;

import datasource.Config;

import entidades.Cabecera;
import entidades.Detalle;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class AltasDAO extends BaseDAO {

	/**
	 * Static, so it is shared by every caller; -1 means no header has been stored since the last
	 * reset.
	 */
	private static int nroLote = -1;

	/**
	 * Never commits; on success the caller must still call insertarRegistroLog on the same
	 * connection to make the inserts permanent.
	 */
	public static boolean insertarCabeceraYDetalles(Connection con, Cabecera cabecera, List<Detalle> listaDetalle, String user) throws Exception {
		boolean ret = true;
		try {
			con.setAutoCommit(false);
			
			// A failed header or detail insert rolls back the whole lot and returns false.
			// insertarDetalle must run after insertarCabecera, because the details are keyed by the
			// lot number it stores in nroLote.
			ret = insertarCabecera(con, cabecera, user) && insertarDetalle(con, listaDetalle, nroLote);
			if (!ret) {
				con.rollback();
			}

		} catch (Exception e) {
			con.rollback();
			ret = false;
			
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Output parameter 7 is the new lot number and 8 a status code; the text in 9 is not read.
	 */
	public static boolean insertarCabecera(Connection con, Cabecera cabecera, String user) throws Exception {
		CallableStatement cs = null;
		boolean ret = true;

		try {
			// No lot is kept from an earlier header until this one is stored.
			nroLote = -1;
			cs = con.prepareCall("{call sp_CFS_IASF_GrabarCabecera(?,?,?,?,?,?,?,?,?)}");

			cs.setInt(1, cabecera.getLoteFact());
			cs.setString(2, user);
			cs.setString(3, cabecera.getNombreArchivo());
			cs.setString(4, cabecera.getIdProveedor());
			cs.setString(5, cabecera.getObservaciones());
			cs.setString(6, Config.get().getDbUser());
			cs.registerOutParameter(7, java.sql.Types.INTEGER);
			cs.registerOutParameter(8, java.sql.Types.INTEGER);
			cs.registerOutParameter(9, java.sql.Types.VARCHAR);

			cs.executeUpdate();
			nroLote = cs.getInt(7);
		} catch (SQLException sqle) {
			ret = false;
			sqle.printStackTrace();
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		} finally {
			// A nonzero output parameter 8 is treated as a failure reported by the procedure; it
			// is read only when the call ran.
			if (ret && cs.getInt(8) != 0) {
				ret = false;
			}
			if (cs != null) {
				cs.close();
			}
		}
		return ret;
	}

	/**
	 * Calls the detail procedure once for each row whose importar flag is set; other rows are
	 * skipped. A failing row sets the result to false, but the loop still runs the remaining rows,
	 * and an empty list returns true.
	 */
	public static boolean insertarDetalle(Connection con, List<Detalle> listaDetalle, int loteFact) throws Exception {
		CallableStatement cs = null;
		boolean ret = true;
		String sector = "";

		for (Detalle detalle : listaDetalle) {

			try {

				if (detalle.isImportar()) {

					// An empty sector falls back to the row's default sector.
					if (detalle.getSector().isEmpty()) { 
						sector = detalle.getSectorDefault();
					} else {
						sector = detalle.getSector();
					}

					cs = con.prepareCall("{call sp_CFS_IASF_GrabarDetalle(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

					cs.setInt(1, loteFact);
					cs.setInt(2, detalle.getNroOrden());
					cs.setString(3, detalle.getPeriodoFact());
					cs.setString(4, sector); 
					cs.setString(5, detalle.getTipoComprb());
					cs.setString(6, detalle.getNroComprb());
					cs.setString(7, detalle.getRemito().trim());
					cs.setString(8, detalle.getProducto());
					// Quantity and unit price are parsed from strings; a non-numeric value throws
					// NumberFormatException, which is caught below and marks the row as failed.
					cs.setBigDecimal(9, new BigDecimal(detalle.getCantidad()));
					cs.setString(10, detalle.getUnidadVal());
					cs.setBigDecimal(11, new BigDecimal(detalle.getPrecioUnit()));
					
					// Truncate the total price to at most two decimal digits
					String precioTotal=detalle.getPrecioTotal(); 
					int posPunto = precioTotal.indexOf(".");
					if (posPunto!=-1) {
						Double enteraD = Double.valueOf(precioTotal);
						String parteEntera = String.valueOf(enteraD.intValue()); 
						// Example: "123.4567" gives integer part "123" via Double.intValue and
						// decimals "4567" cut to "45", so "123.45" is sent. "7.5" keeps its single
						// digit, and a value with no dot is sent unchanged.
						String parteDecimal = precioTotal.substring(precioTotal.trim().indexOf(".") + 1, precioTotal.trim().length());
						if (parteDecimal.length()>1) {
							parteDecimal=parteDecimal.substring(0,2);
						}
						precioTotal = parteEntera + "." + parteDecimal;
					}
					cs.setBigDecimal(12, new BigDecimal(precioTotal));
					
					cs.setString(13, detalle.getObservaciones());
					cs.setString(14, Config.get().getDbUser());
					cs.registerOutParameter(15, java.sql.Types.INTEGER);
					cs.registerOutParameter(16, java.sql.Types.VARCHAR);

					cs.executeUpdate();
				}

			} catch (SQLException sqle) {
				ret = false;
				sqle.printStackTrace();
			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
			} finally {
				// Resetting cs to null afterwards keeps a later skipped row from rechecking or
				// closing the previous statement.
				if (cs != null && cs.getInt(15) != 0) {
					ret = false;
				}
				if (cs != null) {
					cs.close();
					cs = null;
				}
			}
		}
		return ret;
	}

	/**
	 * The OK event text includes nroLote, so it must run after the header insert; the ERROR text
	 * leaves the lot out.
	 */
	public static boolean insertarRegistroLog(Connection con, Cabecera cabecera, boolean procesoOk) throws Exception {
		CallableStatement cs = null;
		boolean ret = true;

		try {

			String evento;
			String datos;

			if (procesoOk) {
				evento = "INSLOTFACOK";
				datos = "Nro. Lote: " + nroLote + ", Proveedor: " + cabecera.getIdProveedor() + ", Archivo: "
						+ cabecera.getNombreArchivo() + ", Estado: " + "OK";
			} else {
				evento = "INSLOTFACERR";
				datos = "Proveedor: " + cabecera.getIdProveedor() + ", Archivo: " + cabecera.getNombreArchivo()
						+ ", Estado: " + "ERROR";
			}

			cs = con.prepareCall("{call sp_CFS_IASF_GrabarLog(?,?,?,?,?)}");

			String user = Config.get().getDbUser();

			cs.setString(1, user);
			cs.setString(2, evento);
			cs.setString(3, datos);
			cs.registerOutParameter(4, java.sql.Types.INTEGER);
			cs.registerOutParameter(5, java.sql.Types.VARCHAR);

			cs.executeUpdate();

			// This commit also commits any header and detail rows still pending on the connection.
			con.commit();
		} catch (SQLException sqle) {
			ret = false;
			sqle.printStackTrace();
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		} finally {
			// A nonzero status in output parameter 4 counts as a failed log write.
			if (ret && cs.getInt(4) != 0) {
				ret = false;
			}
			if (cs != null) {
				cs.close();
			}
		}
		return ret;
	}
}
