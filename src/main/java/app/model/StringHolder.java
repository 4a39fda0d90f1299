/*
 * Holds three independent strings behind plain getters and setters, and is serializable so
 * instances can pass through Java object serialization.
 */
package app.model;

import java.io.Serializable;

public class StringHolder implements Serializable {

    private String second;

    private String first;

    private String third;

    public String getFirst() {
        return first;
    }

    /**
     * Stores the given reference as is, null included, with no checks; the other setters behave
     * the same.
     */
    public void setFirst(final String s) {
        this.first = s;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(final String s) {
        this.second = s;
    }

    public String getThird() {
        return third;
    }

    public void setThird(final String s) {
        this.third = s;
    }
}
