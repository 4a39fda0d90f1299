/*
 * Serializable team record that TeamClient fills from reply elements.
 */
package app.remote;

import java.io.Serializable;

public class Team implements Serializable
{
public String id;
public String title;
public String master;
public int oss;
public boolean allowUp;
}
