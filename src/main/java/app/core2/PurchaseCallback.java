/*
 * Turns the result of a billing purchase flow into BillingManager state and a user message. Every
 * non-zero response code ends in a listener message and changes no state. A zero code walks the
 * purchase list: pending purchases are recorded, and other purchases are checked against an
 * embedded Base64 RSA public key. Verified purchases are recorded as owned or sent for
 * acknowledgement. A summary message then reports the outcome.
 */
package app.core2;

import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.welralio.mictrigger.BillingManager;
import com.welralio.mictrigger.BillingMessageListener;
import com.welralio.mictrigger.R;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Handles a purchase flow's result for the BillingManager given as owner.
 */
public final class PurchaseCallback {
    /**
     * The owner is cast to BillingManager on every update, so it must be one.
     */
    public final Object owner;

    public PurchaseCallback(Object obj) {
        this.owner = obj;
    }

    public final void onPurchasesUpdated(com.android.billingclient.api.a_2 billingResult, List list) {
        BillingManager.PurchaseListener resultListener;
        BillingManager.PurchaseListener purchaseListener;
        BillingManager billingManager = (BillingManager) this.owner;
        // Code 0 runs purchase processing. Codes 1, 7 and 8 each show their own message. Code -1,
        // codes 2 to 6 and any other code fall through to the showError call at the end with the
        // raw code. For example, code 3 shows billing_flow_invalidresponse with 3.
        int responseCode = billingResult.a;
        // Leaving the if chain with purchaseListener set is what routes this code to the final
        // showError.
        if (responseCode == -1) {
            purchaseListener = billingManager.listener;
            if (purchaseListener == null) {
                return;
            }
        } else if (responseCode != 0) {
            if (responseCode == 1) {
                resultListener = billingManager.listener;
                if (resultListener != null) {
                    ((BillingMessageListener) resultListener).showMessage(R.string.billing_flow_cancelled);
                    return;
                }
                return;
            }
            // Codes 2 to 6 and the default branch behave the same way, and only reach showError
            // when a listener is set.
            switch (responseCode) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    purchaseListener = billingManager.listener;
                    if (purchaseListener == null) {
                        return;
                    }
                    break;
                case 7:
                    resultListener = billingManager.listener;
                    if (resultListener != null) {
                        ((BillingMessageListener) resultListener).showMessage(R.string.billing_flow_alreadyowned);
                        return;
                    }
                    return;
                case 8:
                    resultListener = billingManager.listener;
                    if (resultListener != null) {
                        ((BillingMessageListener) resultListener).showMessage(R.string.billing_flow_notowned);
                        return;
                    }
                    return;
                default:
                    purchaseListener = billingManager.listener;
                    if (purchaseListener == null) {
                        return;
                    }
                    break;
            }
        } else {
            // A null list skips the loop and leaves processed at 0, which leads to the
            // billing_flow_noitemprocessed message.
            List<Purchase> purchases = list;
            int processed = 0;
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    // Null entries are skipped and are not counted as processed.
                    if (purchase != null) {
                        // purchaseState 4 marks a pending purchase
                        int state = 1;
                        // Because optInt defaults to 1, a purchase with no purchaseState is
                        // treated as complete and goes through signature verification.
                        if (purchase.c.optInt("purchaseState", 1) == 4) {
                            state = 2;
                        }
                        if (state == 1) {
                            String originalJson = purchase.a;
                            String signature = purchase.b;
                            boolean verified = false;
                            // verified stays false unless the JSON and the signature are both
                            // non-empty and the signature check succeeds.
                            if (!TextUtils.isEmpty(originalJson)) {
                                if (!TextUtils.isEmpty("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhDx78Zy2juA1qH1mTVqr+U+pxqzjmBIfK7dieFaB2U9L1mJjP3VpwO7YjoY/umzWgKznzl2vF9j2PGQWrDtgqe83VRmfZv3POOBneTC9TsFmzZSCjF7GNSCnEVcVglV40RneCzprbKZyeHZt4gxig/tVwaJ61eCmtrKKTMwXuZGMf0QprR+FZAuWUge8voh9mDf+BJ7TcW4QNUllZvmQ0f9PkWFP0NSbF1uB5HsIGTVQPgkqROv7wwNXbpk7wzJrVMfj2WXtQxR1k21iv9xVgQ0JquOew+QF37FZ9W2+Zhn+NI5g7UgZN1o8Kg3U5LTPkd62VWO6tdeX+gCK7uNlUQIDAQAB")) {
                                    if (!TextUtils.isEmpty(signature)) {
                                        try {
                                            String encodedKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhDx78Zy2juA1qH1mTVqr+U+pxqzjmBIfK7dieFaB2U9L1mJjP3VpwO7YjoY/umzWgKznzl2vF9j2PGQWrDtgqe83VRmfZv3POOBneTC9TsFmzZSCjF7GNSCnEVcVglV40RneCzprbKZyeHZt4gxig/tVwaJ61eCmtrKKTMwXuZGMf0QprR+FZAuWUge8voh9mDf+BJ7TcW4QNUllZvmQ0f9PkWFP0NSbF1uB5HsIGTVQPgkqROv7wwNXbpk7wzJrVMfj2WXtQxR1k21iv9xVgQ0JquOew+QF37FZ9W2+Zhn+NI5g7UgZN1o8Kg3U5LTPkd62VWO6tdeX+gCK7uNlUQIDAQAB";
                                            // Flag 0 is Base64.DEFAULT. The decoded bytes must be
                                            // an X.509 SubjectPublicKeyInfo encoding for the key
                                            // spec below.
                                            byte[] keyBytes = Base64.decode(encodedKey, 0);
                                            try {
                                                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                                                try {
                                                    PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
                                                    try {
                                                        // Android's Base64.decode throws
                                                        // IllegalArgumentException on bad input, and that
                                                        // leaves verified false.
                                                        byte[] signatureBytes = Base64.decode(signature, 0);
                                                        try {
                                                            // The signature is checked over the JSON string's
                                                            // bytes in the platform default charset, so those
                                                            // bytes must match the signed bytes exactly.
                                                            Signature verifier = Signature.getInstance("SHA1withRSA");
                                                            verifier.initVerify(publicKey);
                                                            verifier.update(originalJson.getBytes());
                                                            verified = !verifier.verify(signatureBytes) ? Boolean.FALSE : Boolean.TRUE;
                                                        } catch (NoSuchAlgorithmException e) {
                                                            // A missing algorithm is not treated as a failed
                                                            // check. It propagates out of the callback as a
                                                            // RuntimeException.
                                                            throw new RuntimeException(e);
                                                        } catch (InvalidKeyException | SignatureException e) {
                                                            // the purchase stays unverified
                                                        }
                                                    } catch (IllegalArgumentException e) {
                                                        // a malformed signature leaves the purchase unverified
                                                    }
                                                } catch (InvalidKeySpecException e) {
                                                    // A key that cannot be parsed is wrapped as
                                                    // IOException so that the outer catch marks the
                                                    // purchase unverified, not crashing.
                                                    throw new IOException(e.getMessage());
                                                }
                                            } catch (NoSuchAlgorithmException e) {
                                                throw new RuntimeException(e);
                                            }
                                        } catch (IOException e) {
                                            verified = false;
                                        }
                                    }
                                }
                            }
                            // Unverified purchases are dropped without being counted, so a list
                            // holding only unverified purchases ends in
                            // billing_flow_noitemprocessed.
                            if (!verified) {
                                continue;
                            } else if (purchase.c.optBoolean("acknowledged", true)) {
                                billingManager.addOwnedSkus(purchase);
                            } else {
                                billingManager.acknowledgePurchase(purchase);
                            }
                        } else if (state == 2) {
                            // Pending purchases are counted as processed as well.
                            billingManager.addPendingSkus(purchase);
                        } else {
                            for (String sku : purchase.a()) {
                                billingManager.pendingSkus.remove(sku);
                                billingManager.ownedSkus.remove(sku);
                            }
                            continue;
                        }
                        // processed counts purchases recorded as owned, sent for acknowledgement
                        // or recorded as pending.
                        processed++;
                    }
                }
            }
            BillingManager.PurchaseListener purchaseListener2 = billingManager.listener;
            if (purchaseListener2 != null) {
                // Messages are checked in priority order: nothing processed, then any SKU in the
                // manager's whole pending set (including ones from earlier updates), then
                // finished. For example, two verified and acknowledged purchases with an empty
                // pending set show billing_flow_finished.
                if (processed <= 0) {
                    ((BillingMessageListener) purchaseListener2).showMessage(R.string.billing_flow_noitemprocessed);
                    return;
                } else if (billingManager.pendingSkus.size() > 0) {
                    ((BillingMessageListener) billingManager.listener).showMessage(R.string.billing_flow_pending);
                    return;
                } else {
                    ((BillingMessageListener) billingManager.listener).showMessage(R.string.billing_flow_finished);
                    return;
                }
            } else {
                return;
            }
        }
        ((BillingMessageListener) purchaseListener).showError(R.string.billing_flow_invalidresponse, responseCode);
    }
}
