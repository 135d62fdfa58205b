/*
 * Stand-in for Firebase Auth's internal sign-in result (h5), which no registry here serves: the
 * user an operation ended with.
 */
package h5;

public class j0_2 {

    private final p0_2 user;

    public j0_2(p0_2 user) {
        this.user = user;
    }
}
