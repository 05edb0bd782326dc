/*
 * Adapts the engine's SslCertificate to the SDK's ISslCertificateBridge by holding one certificate
 * and forwarding each query to it. Distinguished names are wrapped in the inner DNameProxy.
 * getWebKitObj exposes the held certificate so other proxies can cast it back to SslCertificate.
 */
package com.baidu.zeus;

import com.baidu.webkit.sdk.BSslCertificate;
import com.baidu.webkit.sdk.internal.ISslCertificateBridge;

import java.security.cert.X509Certificate;
import java.util.Date;

public class SslCertificateProxy implements ISslCertificateBridge {
	/**
	 * Set once by whichever constructor runs; every getter dereferences it without a null check.
	 */
	private SslCertificate mCert = null;
	
	/**
	 * Package-private; wraps a certificate that already exists on the engine side, such as one
	 * restored from a Bundle or taken from an SslError.
	 */
	SslCertificateProxy(SslCertificate cert) {
		mCert = cert;
	}
	
	public SslCertificateProxy(String issuedTo, String issuedBy,
			String validNotBefore, String validNotAfter) {
		mCert = new SslCertificate(issuedTo, issuedBy, validNotBefore, validNotAfter);
	}
	
	public SslCertificateProxy(String issuedTo, String issuedBy,
			Date validNotBefore, Date validNotAfter) {
		mCert = new SslCertificate(issuedTo, issuedBy, validNotBefore, validNotAfter);
	}
	
	public SslCertificateProxy(X509Certificate certificate) {
		mCert = new SslCertificate(certificate);
	}

	/**
	 * A null name from the engine is returned as null; otherwise a new DNameProxy is made on each
	 * call, and getIssuedTo below does the same.
	 */
	@Override
	public BSslCertificate.BDName getIssuedBy() {
		SslCertificate.DName dname = mCert.getIssuedBy();
		
		return dname != null?new DNameProxy(dname) : null;
	}

	@Override
	public BSslCertificate.BDName getIssuedTo() {
		SslCertificate.DName dname = mCert.getIssuedTo();
		
		return dname != null?new DNameProxy(dname) : null;
	}

	@Override
	public String getValidNotAfter() {
		return mCert.getValidNotAfter();
	}

	@Override
	public Date getValidNotAfterDate() {
		return mCert.getValidNotAfterDate();
	}

	@Override
	public String getValidNotBefore() {
		return mCert.getValidNotBefore();
	}

	@Override
	public Date getValidNotBeforeDate() {
		return mCert.getValidNotBeforeDate();
	}

	@Override
	public String toString() {
		return mCert.toString();
	}

	/**
	 * As a non-static inner class, each DNameProxy also keeps a reference to the
	 * SslCertificateProxy that created it.
	 */
	public class DNameProxy extends BSslCertificate.BDName {
		SslCertificate.DName mDName = null;
		
		DNameProxy(SslCertificate.DName dName) {
			mDName = dName;
		}
		
		@Override
		public String getCName() {
			return mDName.getCName();
		}

		@Override
		public String getDName() {
			return mDName.getDName();
		}

		@Override
		public String getOName() {
			return mDName.getOName();
		}

		@Override
		public String getUName() {
			return mDName.getUName();
		}
	}

	/**
	 * SslCertificateGlobalProxy and SslErrorGlobalProxy cast this result to SslCertificate, so it
	 * must stay the engine object.
	 */
	@Override
	public Object getWebKitObj() {
		return mCert;
	}

	@Override
	public Class getWebKitClass() {		
		return SslCertificate.class;
	}
	
}
