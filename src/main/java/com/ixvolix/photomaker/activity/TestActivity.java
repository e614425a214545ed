/*
 * Debug screen with five buttons. One hands the billing listeners to the BillingManager singleton
 * and connects. Others log the in-app purchase count, start Google sign-in and log the SHA-1
 * fingerprint of the app's signing certificate. The last consumes every in-app purchase and clears
 * the local ad and sticker purchase flags. The billing listeners are created in onCreate and reach
 * the manager only when the test button calls buildBillingClient.
 */
package com.ixvolix.photomaker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.billing2.AdStatus;
import app.billing2.BillingManager;
import app.billing.BillingUtil;
import app.log.Logger;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public class TestActivity extends AppCompatActivity {
	/**
	 * Formats bytes as uppercase two-digit hex pairs joined by ':'. For -1, Integer.toHexString
	 * gives "ffffffff", which is cut to the last two digits, "FF". For 10 it gives "a", which is
	 * padded to "0A".
	 */
	private static String toHex(byte[] bytes) {
		int length = bytes.length;
		StringBuilder stringBuilder = new StringBuilder(2 * length);
		for (int i = 0; i < length; i++) {
			byte b = bytes[i];
			String hexString = Integer.toHexString(b);
			String finalHex = hexString;
			int hexLength = hexString.length();
			finalHex = hexLength == 1 ? "0"+finalHex : finalHex;
			finalHex = hexLength > 2 ? finalHex.substring(hexLength-2, hexLength) : finalHex;
			stringBuilder.append(finalHex.toUpperCase());
			if (i < bytes.length - 1) {
				stringBuilder.append(':');
			}
		}
		return stringBuilder.toString();
	}
	/**
	 * Reads the first signature of this package, parses it as an X.509 certificate and returns the
	 * SHA-1 digest of its encoded form as colon-separated hex. Returns null if the digest
	 * algorithm is unavailable or the certificate cannot be encoded.
	 */
	public static String getSignatureSha1(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Logger.logObject(packageInfo.applicationInfo.packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Signature signature = packageInfo.signatures[0];
		byte[] signatureBytes = signature.toByteArray();
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(signatureBytes);

		CertificateFactory factory = null;
		try {
			factory = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		X509Certificate x509Certificate = null;
		try {
			x509Certificate = (X509Certificate)factory.generateCertificate(byteArrayInputStream);
		} catch (CertificateException e) {
			e.printStackTrace();
		}
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(x509Certificate.getEncoded());
            return toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	public BillingManager billingManager;
	private BillingManager.PurchaseCallback purchaseListener = null;
	private BillingManager.PurchaseFinishedListener queryListener = null;
	private BillingManager.ConnectionCallback setupListener = null;
	private GoogleSignInClient signInClient;

	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
		} catch (ApiException e) {
            Logger.logWithTag("TestActivity", "signInResult:failed code=" + e.getStatusCode());
		}
	}
	private  void onTestClick(View v) {
		buildBillingClient();
	}
	private  void onGetPurchasesClick(View v) {
		logPurchases();
	}
	private void onLoginClick(View v) {
		startSignIn();
	}
	private void onGetInfoClick(View v) {
		Logger.logObject(getSignatureSha1(this));
	}
	/**
	 * Each in-app purchase is consumed by its token. The ad flag and the two sticker purchase
	 * flags are cleared only when the query returns a list, including an empty one.
	 */
	private void onDeleteBuyClick(View v) {
		List<Purchase> list = this.billingManager.queryInApp();
		if (list != null) {
			for (Purchase purchase : list) {
				this.billingManager.consumePurchase(purchase.getPurchaseToken());
			}

            AdStatus.saveShowAdFlag(false);

            BillingUtil.savePurchase(false, getApplicationContext(), "buy_fantasy_neon_sticker");
            BillingUtil.savePurchase(false, getApplicationContext(), "buy_artfont_sticker");
        }
	}
	public void logPurchases() {
		List<Purchase> list = this.billingManager.queryInApp();
		// Logs the size of the in-app purchase list, or a marker text when the query returned
		// null.
		Logger.logObject(list == null ? ("list==null=========>>>>>>>>>" + (list == null)) : Integer.valueOf(list.size()));
	}
	public void startSignIn() {
		Intent intent = signInClient.getSignInIntent();
		// Request code 1000 is the value onActivityResult checks to route the result to
		// handleSignInResult.
		startActivityForResult(intent, 1000);
	}
	public void buildBillingClient() {
		// Uses whichever listeners the fields hold when the button is pressed. They are assigned
		// in onCreate, so clicks always see them set.
		billingManager = BillingManager.getInstance().setPurchaseCallback(purchaseListener).setPurchaseFinishedListener(queryListener).setConnectionCallback(setupListener).connect();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1000) {

        } else {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testhome);
        signInClient = new GoogleSignInClient();
        findViewById(R.id.testbt).setOnClickListener(v -> onTestClick(v));
		findViewById(R.id.getbt).setOnClickListener(v -> onGetPurchasesClick(v));
		findViewById(R.id.loginbt).setOnClickListener(v -> onLoginClick(v));
        findViewById(R.id.getinfo).setOnClickListener(v -> onGetInfoClick(v));
        findViewById(R.id.deleteBuy).setOnClickListener(v -> onDeleteBuyClick(v));
		purchaseListener = new BillingManager.PurchaseCallback() {
			@Override
			public void onPurchasesUpdated(List<Purchase> purchases) {
                Logger.logObject("PurchaseSuccess");

                // Ads are switched off app-wide only when AdStatus.applyPurchases reports that the
                // purchases apply.
                if (AdStatus.applyPurchases(purchases)) {
                    PhotoMakerApplication.setEnabled(false);
                }
            }

			@Override
			public void onPurchaseNotReady() {
                Logger.logObject("PurchaseError");
            }

			@Override
			public void onPurchaseError(int errorCode) {
				Toast.makeText(TestActivity.this, "saasfasfas", 0).show();
				Logger.logObject("PurchaseFail");
			}
		};

		queryListener = new BillingManager.PurchaseFinishedListener() {};
        setupListener = new BillingManager.ConnectionCallback() {
            @Override
            public void onServiceConnected() {
                Logger.logObject("SetupError");
            }
            @Override
            public void onSetupFailed(int responseCode) {
                Logger.logObject("onSetupFail  responseCode==" + responseCode);
            }
            @Override
            public void onServiceDisconnected() {
                Logger.logObject("SetupSuccess");
                TestActivity.this.billingManager.purchase(TestActivity.this, "photomakerpro_noads");
            }
        };
        // billingManager is set here as well, so the purchase-list and consume buttons can query
        // the singleton before the test button has connected it.
        this.billingManager = BillingManager.getInstance();
	}
	@Override
	public void onDestroy() {
        super.onDestroy();
        if (this.billingManager != null) {
            BillingManager.endConnection();
        }
	}
	@Override
	public void onStart() {
        super.onStart();
	}
}
