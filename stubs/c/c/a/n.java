/*
 * Stand-in for the HTTP download library that no registry serves (see a_2): its logger.
 */
package c.c.a;

public interface n {
    void a(String message);
}
