/*
 * Computes one short hash for each signing certificate of the running app. getAppSignatures reads
 * the package name and its signatures from the PackageManager of the wrapped context. hash then
 * turns each name-and-signature pair into an 11-character Base64 string.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helper class that builds the app's message hash from the package name and each signing certificate.
 */
public class AppSignatureHelper extends ContextWrapper {
    public static final String TAG = AppSignatureHelper.class.getSimpleName();

    /**
     * Wrapping the given context makes getPackageName and getPackageManager below answer for that
     * context's app.
     */
    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * Returns one entry per signature, in the order the PackageManager lists them. The list is
     * empty when the package lookup fails.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();

        try {
            // Get all package signatures for the current package
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            Signature[] signatures = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;

            // For each signature create a compatible hash
            for (Signature signature : signatures) {
                String hash = hash(packageName, signature.toCharsString());
                if (hash != null) {
                    appCodes.add(hash);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appCodes;
    }

    private static String hash(String packageName, String signature) {
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = messageDigest.digest();

            // truncated to the first 9 bytes
            hashSignature = Arrays.copyOfRange(hashSignature, 0, 9);
            // encode into Base64
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING |
                    Base64.NO_WRAP);
            // Nine bytes encode to exactly 12 Base64 characters with no padding (9 × 8 = 72 bits,
            // 72 / 6 = 12), so cutting to 11 keeps the first 66 bits.
            base64Hash = base64Hash.substring(0, 11);
            return base64Hash;
        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when SHA-256 is unavailable. getAppSignatures then skips that signature.
        return null;
    }
}
