/*
 * Checks EnvioMails.enviarMails against a local SMTP server, with the recipients read from the
 * test database. Each key joins sector, period and product with dashes. The keys are grouped by
 * sector into one mail per sector, and that mail is sent to each of the sector's addresses. The
 * result is false when a sector fails.
 */
package serverMail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import conection.SybaseConnection;

import datasource.Config;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import main.BaseDePrueba;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class EnvioMailsTest {

	private static GreenMail mail;
	private static Connection con;

	@BeforeClass
	public static void preparar() throws Exception {
		BaseDePrueba.cargarBase();
		mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		File base = BaseDePrueba.crearCarpetaBase(mail.getSmtp().getPort());
		Config.setBasepath(base.getPath());
		con = SybaseConnection.getConnection(Config.get());
	}

	@AfterClass
	public static void terminar() {
		mail.stop();
	}

	@Test
	public void mandaUnMailPorSectorConSusLineas() throws Exception {
		mail.purgeEmailFromAllMailboxes();
		// Keys of one sector need not be adjacent: both SEC02 keys end up in one body.
		boolean ok = new EnvioMails().enviarMails(con,
				new ArrayList<String>(Arrays.asList("SEC02-202405-PROD002", "SEC01-202405-PROD001", "SEC02-202406-PROD002")));

		assertTrue(ok);
		Set<String> mensajes = new HashSet<String>();
		for (MimeMessage m : mail.getReceivedMessages()) {
			// Subject and body are joined, so the identical copies sent to a sector's addresses
			// collapse into one set entry.
			mensajes.add(m.getSubject() + " " + ((MimeMultipart) m.getContent()).getBodyPart(0).getContent());
		}
		assertEquals(3, mail.getReceivedMessages().length); // SEC02 has two addresses
		assertEquals(2, mensajes.size());
		for (String m : mensajes) {
			if (m.startsWith("Servicios facturados. Sector: SEC02 ")) {
				// Each line ends with <br>, and the columns are padded with non-breaking spaces.
				assertTrue(m, m.contains("202405&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;PROD002<br>&nbsp;&nbsp;&nbsp;202406"));
			} else {
				assertTrue(m, m.startsWith("Servicios facturados. Sector: SEC01 ") && !m.contains("PROD002"));
			}
		}
	}

	@Test
	public void unSectorSinDireccionesFallaSinFrenarALosDemas() throws Exception {
		mail.purgeEmailFromAllMailboxes();
		// SEC09 has no addresses, yet the SEC01 mail is still sent and the result is false.
		boolean ok = new EnvioMails().enviarMails(con, new ArrayList<String>(Arrays.asList("SEC09-202405-PROD001", "SEC01-202405-PROD001")));

		assertFalse(ok);
		assertEquals(1, mail.getReceivedMessages().length);
		assertEquals("Servicios facturados. Sector: SEC01", mail.getReceivedMessages()[0].getSubject());
	}
}
