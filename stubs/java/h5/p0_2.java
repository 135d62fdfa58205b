/*
 * Stand-in for Firebase Auth's internal user (h5), which no registry here serves: a user of an app,
 * known by its id.
 */
package h5;

public class p0_2 {

    private final String appName;
    private final String uid;

    public p0_2(String appName, String uid) {
        this.appName = appName;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
