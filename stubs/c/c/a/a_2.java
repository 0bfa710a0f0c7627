/*
 * Stand-in for the HTTP download library that no registry serves: a small working replacement,
 * written from its callers, with only the members they use. The download callback, called on the
 * main thread.
 */
package c.c.a;

public abstract class a_2 {
    // started: the body's length, -1 when the server gives none
    public abstract void d(int id, long totalBytes);

    // progress
    public abstract void b(int id, long bytesSoFar, long totalBytes);

    // about to try again after a network error
    public abstract void c(int id);

    // done: the file written
    public abstract void e(int id, String filePath);

    // failed: the HTTP status (0 for a network error) and a message
    public abstract void a(int id, int statusCode, String message);
}
