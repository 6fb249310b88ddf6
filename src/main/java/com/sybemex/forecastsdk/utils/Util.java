package com.sybemex.forecastsdk.utils;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.sybemex.forecastsdk.models.StateUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers of the forecast SDK.
 */
public class Util {

    /**
     * Gives the SHA-1 fingerprints of the package's signing certificates as upper-case hex without
     * separators, the form Android-restricted Google API keys expect. Empty if the package is unknown.
     *
     * @param packageManager the package manager to ask
     * @param packageName    the package whose signatures are wanted
     */
    @SuppressWarnings("deprecation")
    public static List<String> getSignatureList(PackageManager packageManager, String packageName) {
        List<String> fingerprints = new ArrayList<>();
        try {
            Signature[] signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null) {
                return fingerprints;
            }
            for (Signature signature : signatures) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())) {
                    hex.append(String.format("%02X", b));
                }
                fingerprints.add(hex.toString());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Logger.eLog("Util", "getSignatureList failed for " + packageName, e, null);
        }
        return fingerprints;
    }

    /**
     * @param stateName full US state name, e.g. "District Of Columbia"; may be null
     * @return the postal abbreviation ("DC") or null if unknown
     */
    public static String getStateAbr(String stateName) {
        return new StateUtils().getStateAbbr(stateName);
    }
}
