package app.remote;

/**
 * Holds a single count that callers read and write directly through the public field.
 */
public class SaleCounter {
    public int count;
}
