/*
 * Names a value of type V read from an object of type T. Writing it throws
 * UnsupportedOperationException unless a subclass overrides set.
 */
package app.properties;

public abstract class Property<T, V>
{
    public final String name;

    public abstract V get(T object);

    public void set(T object, V value)
    {
        throw new UnsupportedOperationException("Property " + name + " is read-only");
    }

    public Property(Class<V> type, String name)
    {
        this.name = name;
    }
}
