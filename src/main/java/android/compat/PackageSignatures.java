package android.compat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import wrappers.AppHelperFactory;

public final class PackageSignatures {

    /**
     * @param context     Context
     * @param packageName Package name
     * @return SHA1 digest of the package signature, or null
     * @throws PackageManager.NameNotFoundException If the package cannot be found using the package
     *                                              name.
     */
    @Deprecated
    public static byte[] sha1Signature(final Context context,
                                       final String packageName) throws
            PackageManager.NameNotFoundException {
        final PackageInfo packageInfo = AppHelperFactory.forContext(context).getPackageInfo(PackageManager
                .GET_SIGNATURES, packageName);
        // A digest is made only for a package with exactly one signer; no signatures or several
        // signers return null.
        if (packageInfo.signatures == null || packageInfo.signatures.length != 1) {
            return null;
        }
        MessageDigest digest = null;
        // Up to two attempts to get a SHA1 digest. A NoSuchAlgorithmException is swallowed and the
        // lookup is tried once more.
        for (int i = 0; i < 2; i++) {
            try {
                digest = MessageDigest.getInstance("SHA1");
                if (digest != null) {
                    break;
                }
            } catch (NoSuchAlgorithmException ignored) {

            }
        }
        // Both attempts failed, so no digest can be computed.
        if (digest == null) {
            return null;
        }
        // SHA-1 gives 20 bytes, hashed over the encoded form of the only signature.
        return digest.digest(packageInfo.signatures[0].toByteArray());
    }
}
