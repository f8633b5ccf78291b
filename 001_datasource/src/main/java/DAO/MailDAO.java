/*
 * Runs one parameterised query for the given sector and returns its addresses, sorted and trimmed,
 * in a new list. An unknown sector gives an empty list. The statement is closed in finally even
 * when the query throws.
 */
package DAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the mail addresses of a sector.
 */
public class MailDAO {

	public static List<String> obtenerMailsSector(Connection con, String sector) throws Exception {
		List<String> mails = new ArrayList<String>();
		PreparedStatement ps = con.prepareStatement("SELECT mail FROM CFS_IASF_MailsSector WHERE sector = ? ORDER BY mail");
		try {
			ps.setString(1, sector);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				mails.add(rs.getString(1).trim());
			}
		} finally {
			ps.close();
		}
		return mails;
	}
}
