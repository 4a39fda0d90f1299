/*
 * Serializable holder that pairs a name with an integer count.
 */
package com.jd.onekey.mass;

import java.io.Serializable;

public class MassRecord implements Serializable {
    public String name;
    public int count;
}
