/*
 * Stand-in for the separate browser engine's own class com.baidu.zeus.SslCertificate. That engine
 * is an outside renderer downloaded and loaded at run time; it never installs here, so the app
 * stays on the original engine and no code runs this. A plain certificate record (who it is issued
 * to and by, and when it is valid) that saveState/restoreState keep in a Bundle.
 */
package com.baidu.zeus;

import android.os.Bundle;

import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds two parsed names and two dates, all fixed at construction. The string constructor and
 * restoreState parse dates with yyyy-MM-dd HH:mm:ssZ, so a null or unparseable string becomes a
 * null date. A null date is saved as an empty string, which restores as null again, and the format
 * drops milliseconds. DName splits on every comma, trims each key and value, and keeps the last
 * CN, O or OU it sees: "CN=a, O=b, CN=c" gives CN c and O b.
 */
public class SslCertificate {
    private static final String ISSUED_TO = "issued-to";
    private static final String ISSUED_BY = "issued-by";
    private static final String VALID_NOT_BEFORE = "valid-not-before";
    private static final String VALID_NOT_AFTER = "valid-not-after";
    private static final String ISO_8601_DATE_FORMAT = "yyyy-MM-dd HH:mm:ssZ";

    private final DName mIssuedTo;
    private final DName mIssuedBy;
    private final Date mValidNotBefore;
    private final Date mValidNotAfter;

    public SslCertificate(String issuedTo, String issuedBy, String validNotBefore,
            String validNotAfter) {
        this(issuedTo, issuedBy, parseDate(validNotBefore), parseDate(validNotAfter));
    }

    public SslCertificate(String issuedTo, String issuedBy, Date validNotBefore,
            Date validNotAfter) {
        mIssuedTo = new DName(issuedTo);
        mIssuedBy = new DName(issuedBy);
        mValidNotBefore = validNotBefore;
        mValidNotAfter = validNotAfter;
    }

    public SslCertificate(X509Certificate certificate) {
        this(certificate.getSubjectDN().getName(), certificate.getIssuerDN().getName(),
                certificate.getNotBefore(), certificate.getNotAfter());
    }

    public static Bundle saveState(SslCertificate certificate) {
        if (certificate == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(ISSUED_TO, certificate.mIssuedTo.getDName());
        bundle.putString(ISSUED_BY, certificate.mIssuedBy.getDName());
        bundle.putString(VALID_NOT_BEFORE, certificate.getValidNotBefore());
        bundle.putString(VALID_NOT_AFTER, certificate.getValidNotAfter());
        return bundle;
    }

    public static SslCertificate restoreState(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return new SslCertificate(bundle.getString(ISSUED_TO), bundle.getString(ISSUED_BY),
                bundle.getString(VALID_NOT_BEFORE), bundle.getString(VALID_NOT_AFTER));
    }

    public DName getIssuedTo() {
        return mIssuedTo;
    }

    public DName getIssuedBy() {
        return mIssuedBy;
    }

    public Date getValidNotBeforeDate() {
        return mValidNotBefore;
    }

    public String getValidNotBefore() {
        return formatDate(mValidNotBefore);
    }

    public Date getValidNotAfterDate() {
        return mValidNotAfter;
    }

    public String getValidNotAfter() {
        return formatDate(mValidNotAfter);
    }

    @Override
    public String toString() {
        return "Issued to: " + mIssuedTo.getDName() + ";\n"
                + "Issued by: " + mIssuedBy.getDName() + ";\n";
    }

    private static Date parseDate(String string) {
        try {
            return string != null ? new SimpleDateFormat(ISO_8601_DATE_FORMAT).parse(string) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String formatDate(Date date) {
        return date != null ? new SimpleDateFormat(ISO_8601_DATE_FORMAT).format(date) : "";
    }

    /**
     * A distinguished name such as "CN=host, O=org, OU=unit", read part by part.
     */
    public class DName {
        private final String mDName;
        private String mCName = "";
        private String mOName = "";
        private String mUName = "";

        public DName(String dName) {
            mDName = dName != null ? dName : "";
            for (String part : mDName.split(",")) {
                int eq = part.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = part.substring(0, eq).trim();
                String value = part.substring(eq + 1).trim();
                if ("CN".equalsIgnoreCase(key)) {
                    mCName = value;
                } else if ("O".equalsIgnoreCase(key)) {
                    mOName = value;
                } else if ("OU".equalsIgnoreCase(key)) {
                    mUName = value;
                }
            }
        }

        public String getDName() {
            return mDName;
        }

        public String getCName() {
            return mCName;
        }

        public String getOName() {
            return mOName;
        }

        public String getUName() {
            return mUName;
        }
    }
}
