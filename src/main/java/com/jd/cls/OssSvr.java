package com.jd.cls;

import app.remote.OssInfo;
import app.remote.OssService;

public class OssSvr {
	/**
	 * The account from OssSvr.asmx under the old names; null when there is none.
	 */
	public static Oss getOssById(int id) {
		return toOss(OssService.getOssById(id));
	}

	public static Oss toOss(OssInfo info) {
		if (info == null)
			return null;
		Oss oss = new Oss();
		oss.Id = info.id;
		oss.Server = info.server;
		oss.OssId = info.ossId;
		oss.OssKey = info.ossKey;
		oss.Bucket = info.bucket;
		return oss;
	}
}
