/*
 * Stand-in for Firebase Auth's internal user-update callback (h5), which no registry here serves:
 * told of the user, and its token, that replaces the signed-in one.
 */
package h5;

public interface c0 {
    void a(Object token, p0_2 user);
}
