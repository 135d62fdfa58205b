/*
 * Stand-in for Firebase Auth's internal user factory (firebase_auth_api), which no registry here
 * serves: the user that an answer describes.
 */
package com.google.android.gms.internal.firebase_auth_api;

final class rl {

    static h5.p0_2 e(String appName, String userId) {
        return new h5.p0_2(appName, userId);
    }
}
