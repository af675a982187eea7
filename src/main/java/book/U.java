/*
 * Abstract source whose subclasses supply a two-dimensional table of strings.
 */
package book;

public abstract class U {
    public abstract String[][] getData();
}
