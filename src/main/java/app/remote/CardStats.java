/*
 * Holds the integer counts CardClient.getCardStats copies from the reply.
 */
package app.remote;

public class CardStats
{
public int sum11;
public int sum10;
public int sum31;
public int sum30;
public int sum60;
public int sum121;
public int sum120;
}
