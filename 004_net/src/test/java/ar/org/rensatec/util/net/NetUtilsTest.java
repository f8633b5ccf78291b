/*
 * Checks conversion between integers and big-endian byte arrays of 4 and 2 bytes.
 */
package ar.org.rensatec.util.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NetUtilsTest {

	@Test
	public void convierteEnNetworkByteOrderYVuelve() {
		// 258 is 0x0102, so the most significant byte comes first.
		assertArrayEquals(new byte[] { 0, 0, 1, 2 }, NetUtils.htonl(258));
		assertArrayEquals(new byte[] { 1, 2 }, NetUtils.htons(258));
		// 4000000000 is above the int range yet round-trips, so ntohl returns the unsigned value
		// as a long.
		assertEquals(4000000000L, NetUtils.ntohl(NetUtils.htonl(4000000000L)));
		// 65535 comes back unsigned, not as -1.
		assertEquals(65535, NetUtils.ntohs(NetUtils.htons(65535)));
		// Only the low bytes travel.
		assertEquals(1, NetUtils.ntohs(NetUtils.htons(65537)));
	}
}
