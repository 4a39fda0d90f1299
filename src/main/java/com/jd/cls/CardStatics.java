package com.jd.cls;

/**
 * A suffix of 1 counts own cards and a suffix of 0 counts direct subordinates' cards, so Sum31 and
 * Sum30 are the three-month pair.
 */
public class CardStatics {
	/* 我发展的1月 */
	public int Sum11;
	/* 我发展的3月 */
	public int Sum31;
	/* 我发展的6月 */
	public int Sum61;
	/* 我发展的12月 */
	public int Sum121;
	/* 直接下级的1月 */
	public int Sum10;
	/* 直接下级的3月 */
	public int Sum30;
	/* 直接下级的6月 */
	public int Sum60;
	/* 直接下级的12月 */
	public int Sum120;
}
