/*
 * Turns X.509 certificates into readable text for logging or debugging. dumpX509Cert writes one
 * certificate: its subject, serial number, validity window and current status, signature algorithm
 * and issuer, plus SHA-1 and MD5 fingerprints for IAIK certificate objects. The two dumpCerts
 * overloads wrap that per-certificate text in optional start and end banners, one for an array and
 * one for every alias in a KeyStore. Each method catches Throwable, so no failure reaches the
 * caller.
 */
package ar.org.rensatec.util;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DumpCertsUtils {

    private static final Log log = LogFactory.getLog(DumpCertsUtils.class);

    public static String dumpX509Cert(X509Certificate cert) {
        String dump = "";

        try {
            iaik.x509.X509Certificate iaikX509Cert = null;

            // Each field goes on its own indented line. If any getter throws, the outer catch
            // returns the text built up to that point.
            dump = dump + "  Asunto: " + cert.getSubjectDN() + "\n";
            dump = dump + "  Nro. de serie: " + cert.getSerialNumber() + "\n";
            // The serial is printed a second time as hex of its two's-complement bytes. For
            // example, serial 255 gives the two bytes 0x00 0xFF, because BigInteger adds a sign
            // byte.
            dump = dump
                    + "                 "
                    + HexString.toHexStringCon2Ptos(cert
                            .getSerialNumber().toByteArray()) + "\n";
            dump = dump + "  Valido desde: " + cert.getNotBefore() + "\n";
            dump = dump + "  Valido hasta: " + cert.getNotAfter() + "\n";

            try {
                // checkValidity compares against the current time, so the same certificate can
                // show as valid now and expired later. Each of the two failure exceptions gets its
                // own label.
                cert.checkValidity();
                dump = dump + "  Validez: VIGENTE\n";
            }
            catch (CertificateExpiredException ex)
            {
                dump = dump + "  Validez: NO VIGENTE (EXPIRADO)\n";
            }
            catch (CertificateNotYetValidException ex)
            {
                dump = dump + "  Validez: NO VIGENTE (AUN NO VALIDO)\n";
            }

            dump = dump + "  Algoritmo de firma: " + cert.getSigAlgName()
                    + "\n";
            dump = dump + "  Emisor: " + cert.getIssuerDN() + "\n";

            // Fingerprints are added only for IAIK certificate objects; other X509Certificate
            // implementations get no fingerprint lines.
            if (cert instanceof iaik.x509.X509Certificate) {
                iaikX509Cert = (iaik.x509.X509Certificate) cert;

                dump = dump
                        + "  Huella digital (SHA1): "
                        + HexString.toHexStringCon2Ptos(iaikX509Cert
                                .getFingerprintSHA()) + "\n";

                // If the MD5 digest is unavailable, only that line is left out.
                try {
                    dump = dump
                            + "  Huella digital (MD5): "
                            + HexString.toHexStringCon2Ptos(iaikX509Cert
                                    .getFingerprint("MD5")) + "\n";
                }
                catch (NoSuchAlgorithmException ex)
                {
                    // swallow it, MD5 no disponible
                }
            }
        }
        catch (Throwable e)
        {
            // no se lanza exception para ser llamado en debug
        }

        return dump;
    }

    public static String dumpCerts(String titulo, X509Certificate[] certificates) {
        String dump = null;

        try {
            int c = 0;
            X509Certificate cert = null;

            // A null title leaves out both banners. A null array yields only the banners, or an
            // empty string when the title is also null.
            dump = (titulo != null ? "-----" + titulo
                    + " - COMIENZO -----\n" : "");

            for (c = 0; (certificates != null && c < certificates.length); c++) {
                cert = certificates[c];

                // Certificates are numbered from 1 in the output.
                dump = dump + " Certificate " + (c + 1) + ":\n";
                dump = dump + dumpX509Cert(cert);
            }

            if (titulo != null) {
                dump = dump + "-----" + titulo + " - FIN -----";
            }
        }
        catch (Throwable e)
        {
            // no se lanza exception para ser llamado en debug

        }

        return dump;
    }

    public static String dumpCerts(String titulo, KeyStore keystore) {
        String dump = null;

        try {
            int c;
            iaik.x509.X509Certificate cert = null;

            dump = (titulo != null ? "-----" + titulo
                    + " - COMIENZO -----\n" : "");
            try {
                // A failure while enumerating aliases falls to the outer catch and appends one
                // ERROR line. A failure on a single alias is caught inside, so the remaining
                // aliases are still dumped.
                for (final Enumeration aliases = keystore.aliases(); aliases
                        .hasMoreElements();) {
                    String alias = (String) aliases.nextElement();

                    try {
                        // A key entry dumps its whole chain and a trusted-certificate entry a
                        // single certificate; an alias of any other kind adds nothing.
                        if (keystore.isKeyEntry(alias)) {
                            // KeyEntry

                            Certificate[] certs = keystore
                                    .getCertificateChain(alias);
                            if (certs != null) {
                                dump = dump + "\nKeyEntry '" + alias
                                        + "'. Cadena de certificados obtenida:\n";

                                for (c = 0; c < certs.length; c++) {
                                    cert = null;

                                    if (certs[c] instanceof iaik.x509.X509Certificate) {
                                        cert = (iaik.x509.X509Certificate) certs[c];
                                    }
                                    else {
                                        // Chain certificates that are not IAIK objects are
                                        // re-parsed from their encoded bytes, so dumpX509Cert can
                                        // add fingerprints for them.
                                        cert = new iaik.x509.X509Certificate(
                                                certs[c].getEncoded());
                                    }

                                    if (cert != null) {
                                        dump = dump + " Certificate "
                                                + (c + 1) + ":\n";
                                        dump = dump + dumpX509Cert(cert);
                                    }
                                }
                            }
                        }
                        else if (keystore.isCertificateEntry(alias)) {
                            // TrustedCertificateEntry
                            dump = dump + "\nTrustedCertificateEntry '" + alias
                                    + "':\n";

                            Certificate trustedcert = keystore
                                    .getCertificate(alias);
                            cert = null;

                            if (trustedcert != null) {
                                if (trustedcert instanceof iaik.x509.X509Certificate) {
                                    cert = (iaik.x509.X509Certificate) trustedcert;
                                }
                                else if (trustedcert.getType().equals("X.509")) {
                                    cert = new iaik.x509.X509Certificate(
                                            trustedcert.getEncoded());
                                }

                                if (cert != null) {
                                    dump = dump + dumpX509Cert(cert);
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        dump = dump + "ERROR con alias '" + alias + "': "
                                + ex.getMessage();
                    }
                }
            }
            catch (Exception ex)
            {
                dump = dump + "ERROR: " + ex.getMessage();
            }

            if (titulo != null) {
                dump = dump + "-----" + titulo + " - FIN -----";
            }
        }
        catch (Throwable e)
        {
            // no se lanza exception para ser llamado en debug

        }

        return dump;
    }
}
