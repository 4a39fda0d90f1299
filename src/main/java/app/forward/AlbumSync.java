package app.forward;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;

import app.remote.LicenseInfo;
import app.remote.OssInfo;
import app.remote.OssService;
import app.remote.SaleBundle;
import app.remote.SaleService;
import app.remote.SoapService;
import app.remote.Team;
import app.remote.TeamClient;

import album.AlbumItem;

import com.jd.util.FileUtil;
import com.jd.util.LogMailer;
import com.jd.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AlbumSync {

	public static e.a.a.a.a.c_2 createClient(String serverUrl, String accessKey, String secretKey){
		e.a.a.a.a.a conf = new e.a.a.a.a.a();
		conf.a(false);

		e.a.a.a.a.h.f.f_2 credentialProvider = new e.a.a.a.a.h.f.f_2(accessKey, secretKey);
		return new e.a.a.a.a.d_2(ForwardHelper.appContext, serverUrl, credentialProvider, conf);
	}

	public static void syncAll(){
		new Thread(new Runnable() {
			@Override
			public void run() {

				List<OssInfo> osses = OssService.getOsses();
				//第1步：根据团队信息，获取阿里云账号
				List<Team> teams = TeamClient.getAllTeams();
				for(Team tmp: teams){
					OssInfo ossInfo = null;
					for(OssInfo tmpOss: osses){
						if(tmpOss.id == tmp.oss){
							ossInfo = tmpOss;
							break;
						}
					}
					if(ossInfo != null) {
						e.a.a.a.a.c_2 client = createClient(ossInfo.server, ossInfo.ossId, ossInfo.ossKey);
						fetchNewFiles(client, ossInfo.bucket, tmp.id);
					}
				}
			}
		}).start();
	}

	/**
	 * 把收取的导出文件，保存在receive
	 * @param handler
	 */
	public static void downloadReceived(final Handler handler) {
		if(ForwardHelper.appContext == null){
			return;
		}
		ForwardHelper.syncRunning = true;

		new Thread(new Runnable() {
			@Override
			public void run() {
				//第1步：检查是否有效的个人信息
				final String lzId = ForwardHelper.getShareServer();
				if (lzId.equals("")){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ForwardHelper.showMessage("提示", "请在【系统》运行模式】中，设置服务器的会员账号！");
						}
					}, 100);
					return;
				}
				
				LicenseInfo ti = ForwardHelper.loadStoredProfile();
				
				OssInfo ossInfo = ForwardHelper.loadStoredSettings();
				if (ti == null || !ti.appId.equals(lzId)){
					ti = SaleService.getSaleById(lzId);
					ossInfo = OssService.getOssById(ti.ossId);
					ForwardHelper.saveUserProfile(ti);
					ForwardHelper.saveUserInfo(ossInfo);
					
				}

				e.a.a.a.a.a conf = new e.a.a.a.a.a();
				conf.a(false);

				e.a.a.a.a.h.f.f_2 credentialProvider = new e.a.a.a.a.h.f.f_2(ossInfo.ossId, ossInfo.ossKey);
				e.a.a.a.a.c_2 client = new e.a.a.a.a.d_2(ForwardHelper.appContext, ossInfo.server, credentialProvider, conf);

				e.a.a.a.a.k.f_2 listObjects = new e.a.a.a.a.k.f_2(ossInfo.bucket);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String dir = lzId + "/" + sdf.format(new Date()) + "/";
				listObjects.d(dir);
				listObjects.a(1000);

				final List<RemoteZip> zips = new ArrayList<>();
				client.a(listObjects, new e.a.a.a.a.g.a<e.a.a.a.a.k.f_2, e.a.a.a.a.k.g_2>() {
					@Override
					public void a(e.a.a.a.a.k.f_2 request, e.a.a.a.a.b_2 clientException, e.a.a.a.a.f_2 serviceException) {
						if (clientException != null) {
							if (handler != null) {
								Message message = new Message();
								message.arg1 = 29;
								message.obj = "下载错误（网络异常等）！";
								handler.sendMessage(message);
							}
							LogMailer.logException(clientException);
							clientException.printStackTrace();
						}
						if (serviceException != null) {
							if (handler != null) {
								Message message = new Message();
								message.arg1 = 29;
								message.obj = "下载错误（服务器异常）！";
								handler.sendMessage(message);
							}
							LogMailer.logException(serviceException);
						}
					}

					@Override
					public void a(e.a.a.a.a.k.f_2 request, e.a.a.a.a.k.g_2 result) {
						String dir = "";
						for (int i = 0; i < result.h().size(); i++) {
							dir = result.h().get(i).a();
							String rawName = dir.substring(dir.lastIndexOf("/") + 1);
							if(rawName.length() > 5){
								rawName = rawName.substring(0, rawName.length() - 4);
								File receiveItemDir = new File(FileUtil.resolveDir("receive") + "/" + rawName);
								if(!receiveItemDir.exists()){
									if(result.h().get(i).a().endsWith("zip"))
									{
										RemoteZip remoteZip = new RemoteZip();
										remoteZip.path = result.h().get(i).a();
										remoteZip.modifiedTime = result.h().get(i).b().getTime();
										zips.add(remoteZip);
									}
								}
							}
						}
					}
				}).b();

				Collections.sort(zips, new Comparator<RemoteZip>() {
					@Override
					public int compare(RemoteZip o1, RemoteZip o2) {
						long value1 = ((RemoteZip)o1).modifiedTime;
						long value2 = ((RemoteZip)o2).modifiedTime;
						if(value1 > value2){
							return 1;
						}
						else if(value1 == value2){
							return 0;
						}
						else{
							return -1;
						}
					}
				});

				if(zips.size() == 0){
					if (handler != null) {
						Message message = new Message();
						message.arg1 = 51;
						handler.sendMessage(message);
					}
					
					return;
				}
				
				if (handler != null) {
					Message message = new Message();
					message.arg1 = 30;
					message.arg2 = zips.size();
					handler.sendMessage(message);
				}

				for (int i = 0; i < zips.size(); i++) {
					if (handler != null) {
						Message message = new Message();
						message.arg1 = 28;
						message.arg2 = (i + 1);
						handler.sendMessage(message);
					}
					downloadFileFrom(client, ossInfo.bucket, zips.get(i).path);
				}

				//第3步：文件解压缩
				File rawDir = new File(FileUtil.resolveDir("receive"));
				if(rawDir.exists() && rawDir.listFiles() != null)
				{
					List<File> zipFiles = new ArrayList<File>();
					for(File file2: rawDir.listFiles()) {
						if (file2.getName().endsWith(".zip")) {
							zipFiles.add(file2);
						}
					}
					for (int i = 0; i < zipFiles.size(); i++) {

						if (handler != null) {
							Message message = new Message();
							message.arg1 = 31;
							message.arg2 = (i + 1);
							handler.sendMessage(message);
						}
						File next = zipFiles.get(i);
						String destDir = rawDir.getAbsolutePath() + "/" + next.getName().substring(0, next.getName().length() - 4);
						boolean result = ZipUtils.unzip(destDir, zipFiles.get(i).getAbsolutePath());
						if (result) {
							zipFiles.get(i).delete();
						}

						String planText = ExportUtils.readPlanText(destDir);
						ExportUtils.writePlanFile(destDir, false, planText);
					}
					
					ForwardHelper.syncRunning = false;
					Message message = new Message();

					if (handler != null) {
						message.arg1 = 29;
						message.obj = "本次下载/解压：" + zipFiles.size() + "个相册！";
						handler.sendMessage(message);
					}

				}
			}
		}).start();
	}

	/**
	 * 移除上传时所有旧日期的内容
	 * @param client
	 */
	public static void removeStaleItems(e.a.a.a.a.c_2 client) {
		final OssInfo ossInfo = ForwardHelper.getMomentsSettings();
		e.a.a.a.a.k.f_2 listObjects = new e.a.a.a.a.k.f_2(ossInfo.bucket);
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		final String dir = ForwardHelper.getTaskSettings().appId +"/"+ sdf.format(new Date());
		
		client.a(listObjects, new e.a.a.a.a.g.a<e.a.a.a.a.k.f_2, e.a.a.a.a.k.g_2>() {
			@Override
			public void a(e.a.a.a.a.k.f_2 request, e.a.a.a.a.b_2 clientException, e.a.a.a.a.f_2 serviceException) {
				if (clientException != null) {
					clientException.printStackTrace();
				}
				if (serviceException != null) {
					LogMailer.logException(serviceException);
				}
			}

			@Override
			public void a(e.a.a.a.a.k.f_2 request, e.a.a.a.a.k.g_2 result) {
				for (int i = 0; i < result.h().size(); i++){
					String name = result.h().get(i).a();
					if (!name.startsWith(dir)){
						e.a.a.a.a.k.b_2 delete = new e.a.a.a.a.k.b_2(ossInfo.bucket, result.h().get(i).a());
						client.a(delete, new e.a.a.a.a.g.a<e.a.a.a.a.k.b_2, e.a.a.a.a.k.c_2>() {
							@Override
							public void a(e.a.a.a.a.k.b_2 request, e.a.a.a.a.b_2 clientExcepion, e.a.a.a.a.f_2 serviceException) {
								if (clientExcepion != null) {
									clientExcepion.printStackTrace();
								}
								if (serviceException != null) {
									Log.e("ErrorCode", serviceException.a());
									Log.e("RequestId", serviceException.d());
									Log.e("HostId", serviceException.b());
									Log.e("RawMessage", serviceException.c());
								}
							}

							@Override
							public void a(e.a.a.a.a.k.b_2 request, e.a.a.a.a.k.c_2 result) {
							}
						}).b();
					}
				}
			}
		}).b();
	}

	/**
	 * 删除 bucket 中不属于团队当天目录的文件
	 * @param client 连接
	 * @param bucketName bucket名称
	 * @param teamId 团队目录前缀
	 */
	public static void fetchNewFiles(e.a.a.a.a.c_2 client, final String bucketName, String teamId) {
		e.a.a.a.a.k.f_2 listObjects = new e.a.a.a.a.k.f_2(bucketName);
		final String dir = teamId + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date());

		client.a(listObjects, new e.a.a.a.a.g.a<e.a.a.a.a.k.f_2, e.a.a.a.a.k.g_2>() {
			@Override
			public void a(e.a.a.a.a.k.f_2 request, e.a.a.a.a.b_2 clientException, e.a.a.a.a.f_2 serviceException) {
				if (clientException != null) {
					clientException.printStackTrace();
				}
				if (serviceException != null) {
					LogMailer.logException(serviceException);
				}
			}

			@Override
			public void a(e.a.a.a.a.k.f_2 request, e.a.a.a.a.k.g_2 result) {
				for (int i = 0; i < result.h().size(); i++){
					if (!result.h().get(i).a().startsWith(dir)){
						e.a.a.a.a.k.b_2 delete = new e.a.a.a.a.k.b_2(bucketName, result.h().get(i).a());
						client.a(delete, new e.a.a.a.a.g.a<e.a.a.a.a.k.b_2, e.a.a.a.a.k.c_2>() {
							@Override
							public void a(e.a.a.a.a.k.b_2 request, e.a.a.a.a.b_2 clientExcepion, e.a.a.a.a.f_2 serviceException) {
								if (clientExcepion != null) {
									clientExcepion.printStackTrace();
								}
								if (serviceException != null) {
									Log.e("ErrorCode", serviceException.a());
									Log.e("RequestId", serviceException.d());
									Log.e("HostId", serviceException.b());
									Log.e("RawMessage", serviceException.c());
								}
							}

							@Override
							public void a(e.a.a.a.a.k.b_2 request, e.a.a.a.a.k.c_2 result) {
							}
						}).b();
					}
				}
			}
		}).b();
	}


	public static void syncCloudAlbum(String name, final Handler handler, Context listener, boolean silent) {

		if(ForwardHelper.appContext == null){
			return;
		}
		ForwardHelper.syncRunning = true;

		new Thread(new CloudSyncTask(name, handler, silent, listener)).start();
	}

	public static void syncReceiveFolder(final boolean forwardAfter, final Handler handler){
		if(ForwardHelper.appContext == null){
			return;
		}
		ForwardHelper.syncRunning = true;

		new Thread(new Runnable() {
			@Override
			public void run() {
				e.a.a.a.a.c_2 client = createDefaultClient(false);
				if(client == null){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ForwardHelper.showMessage("提示", "您没有设置 “云相册账号”，请参考 “云相册说明”<br/><br/>如果已设置下载账号，请退出并重新打开一键转发！");
						}
					}, 100);

					return;
				}
				
				OssInfo credential = resolveAccount(false);
				OssInfo credential2 = resolveAccount(true);

				String planId = credential.equals(credential2) ? ForwardHelper.getTaskSettings().appId : ForwardHelper.getTaskSettings().altAppId;

				if(credential == null){
					return;
				}

				e.a.a.a.a.k.f_2 listObjects = new e.a.a.a.a.k.f_2(credential.bucket);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				listObjects.d(planId +"/"+sdf.format(new Date()) + "/");
				listObjects.a(1000);

				final List<RemoteZip> zips = new ArrayList<>();
				client.a(listObjects, new e.a.a.a.a.g.a<e.a.a.a.a.k.f_2, e.a.a.a.a.k.g_2>() {
					@Override
					public void a(e.a.a.a.a.k.f_2 request, e.a.a.a.a.b_2 clientException, e.a.a.a.a.f_2 serviceException) {
						if (clientException != null) {
							if (handler != null) {
								Message message = new Message();
								message.arg1 = 29;
								message.obj = "下载错误（网络异常等）！";
								handler.sendMessage(message);
							}
							LogMailer.logException(clientException);
							clientException.printStackTrace();
						}
						if (serviceException != null) {
							if (handler != null) {
								Message message = new Message();
								message.arg1 = 29;
								message.obj = "下载错误（服务器异常）！";
								handler.sendMessage(message);
							}

							LogMailer.logException(serviceException);
						}
					}

					@Override
					public void a(e.a.a.a.a.k.f_2 request, e.a.a.a.a.k.g_2 result) {
						String dir = "";
						for (int i = 0; i < result.h().size(); i++) {
							dir = result.h().get(i).a();
							String rawName = dir.substring(dir.lastIndexOf("/") + 1);
							if(rawName.length() > 5){
								rawName = rawName.substring(0, rawName.length() - 4);
								File receiveItemDir = new File(FileUtil.resolveDir("receive") + "/" + rawName);
								if(!receiveItemDir.exists()){
									if(result.h().get(i).a().endsWith("zip"))
									{
										RemoteZip remoteZip = new RemoteZip();
										remoteZip.path = result.h().get(i).a();
										remoteZip.modifiedTime = result.h().get(i).b().getTime();
										zips.add(remoteZip);
									}
								}
							}
						}
					}
				}).b();

				Collections.sort(zips, new Comparator<RemoteZip>() {
					@Override
					public int compare(RemoteZip o1, RemoteZip o2) {
						long value1 = ((RemoteZip)o1).modifiedTime;
						long value2 = ((RemoteZip)o2).modifiedTime;
						if(value1 > value2){
							return 1;
						}
						else if(value1 == value2){
							return 0;
						}
						else{
							return -1;
						}
					}
				});

				if(zips.size() == 0){
					if (handler != null) {
						Message message = new Message();
						message.arg1 = 51;
						handler.sendMessage(message);
					}
					
					return;
				}
				
				if (handler != null) {
					Message message = new Message();
					message.arg1 = 30;
					message.arg2 = zips.size();
					handler.sendMessage(message);
				}

				for (int i = 0; i < zips.size(); i++) {
					if (handler != null) {
						Message message = new Message();
						message.arg1 = 28;
						message.arg2 = (i + 1);
						handler.sendMessage(message);
					}
					downloadToReceive(client, zips.get(i).path);
				}

				//第3步：文件解压缩
				File rawDir = new File(FileUtil.resolveDir("receive"));
				if(rawDir.exists() && rawDir.listFiles() != null)
				{
					List<File> zipFiles = new ArrayList<File>();
					for(File file2: rawDir.listFiles()) {
						if (file2.getName().endsWith(".zip")) {
							zipFiles.add(file2);
						}
					}
					for (int i = 0; i < zipFiles.size(); i++) {

						if (handler != null) {
							Message message = new Message();
							message.arg1 = 31;
							message.arg2 = (i + 1);
							handler.sendMessage(message);
						}
						File next = zipFiles.get(i);
						String destDir = rawDir.getAbsolutePath() + "/" + next.getName().substring(0, next.getName().length() - 4);
						boolean result = ZipUtils.unzip(destDir, zipFiles.get(i).getAbsolutePath());
						if (result) {
							zipFiles.get(i).delete();
						}

						String planText = ExportUtils.readPlanText(destDir);
						ExportUtils.writePlanFile(destDir, false, planText);
					}
					
					ForwardHelper.syncRunning = false;
					
					if (!forwardAfter){
						Message message = new Message();
						if (handler != null) {
							message.arg1 = 29;
							message.obj = "本次下载/解压：" + zipFiles.size() + "个相册！";
							handler.sendMessage(message);
						}
					}
					else{
						if (handler != null) {
							Message message = new Message();
							message.arg1 = 29;
							handler.sendMessage(message);
						}

						//启动转发过程
						List<String> iNames = new ArrayList<String>();
						File dataDir = new File(FileUtil.resolveDir("receive"));
						if(dataDir.exists() && dataDir.listFiles() != null) {
							for (File dir : dataDir.listFiles()) {
								AlbumItem ai = ExportUtils.loadRecord(dir);
								if(ai != null){
									if(!ai.isPublished()) {
										iNames.add(ai.getTimeText());
									}
								}
							}

							ForwardHelper.showToast("开始转发...");
							SelectToSpeakService.Y5 = true;
							Collections.sort(iNames);
							ForwardHelper.accessService.c(true);
							ForwardHelper.setStopState();
							ForwardHelper.actionCode = 4;
							ForwardHelper.accessService.a(iNames);
						}
					}

				}
			}
		}).start();

	}

	public static boolean downloadGroupQr(e.a.a.a.a.c_2 client, OssInfo info, final String path)
	{
		syncDone = false;
		e.a.a.a.a.k.d_2 head = new e.a.a.a.a.k.d_2(info.bucket, path);
		client.a(head, new e.a.a.a.a.g.a<e.a.a.a.a.k.d_2, e.a.a.a.a.k.e_2>() {

			@Override
			public void a(e.a.a.a.a.k.d_2 request, e.a.a.a.a.b_2 clientException,
					e.a.a.a.a.f_2 serviceException) {
				LogMailer.logException(clientException);
				LogMailer.logException(serviceException);
				syncDone = true;
			}

			@Override
			public void a(e.a.a.a.a.k.d_2 request, e.a.a.a.a.k.e_2 result) {
				byte[] buffer = new byte[1024];
				int readCount = 0;
				try {
					String rawName = path.substring(path.lastIndexOf("/") + 1);
					FileOutputStream fstream = new FileOutputStream(FileUtil.resolveDir("GroupErWei") + "/" + rawName);
					while ((readCount = result.e().read(buffer)) != -1) {
						fstream.write(buffer, 0, readCount);
					}
					fstream.flush();
					fstream.close();// 关闭输出流
				} catch (Exception e) {
					LogMailer.logException(e);
				}

				syncDone = true;
			}

		});

		while (!syncDone) {
			ForwardHelper.sleepMillis(100);
		}

		return true;
	}

	public static e.a.a.a.a.c_2 createDefaultClient(boolean reloaded) {
		OssInfo credential = resolveAccount(reloaded);
		if(credential == null){
			return null;
		}


		e.a.a.a.a.a conf = new e.a.a.a.a.a();
		conf.a(false);

		e.a.a.a.a.h.f.f_2 credentialProvider = new e.a.a.a.a.h.f.f_2(credential.ossId, credential.ossKey);
		return new e.a.a.a.a.d_2(ForwardHelper.appContext, credential.server, credentialProvider, conf);
	}

	/**
	 * 获取云相册账号
	 * @param reloaded 为true时跳过本地账号，直接返回 getMomentsSettings() 的账号
	 * @return 账号信息
	 */
	private static OssInfo resolveAccount(boolean reloaded){
		OssInfo ossInfo;
		LicenseInfo ti = ForwardHelper.getTaskSettings();

		if(!reloaded) {
			ossInfo = ForwardHelper.getAccountInfo();
			if (ossInfo != null && ti.ossEnabled) {
				return ossInfo;
			}
			SaleBundle bundle = SoapService.getSysParm3(null, null);
			if (bundle != null) {
				ForwardHelper.saveSysParm(bundle);
			}

			ti = ForwardHelper.getTaskSettings();
			ossInfo = ForwardHelper.getAccountInfo();
			if (ossInfo != null && ti.ossEnabled) {
				return ossInfo;
			}
		}

		return ForwardHelper.getMomentsSettings();
	}

	/**
	 * 从指定 bucket 下载文件到 receive 目录
	 * @param client 连接
	 * @param folderPath bucket名称
	 * @param filePath Oss的文件内容
	 * @return 是否成功
	 */
	private static boolean downloadFileFrom(e.a.a.a.a.c_2 client, final String folderPath, final String filePath) {

		syncDone = false;
		e.a.a.a.a.k.d_2 head = new e.a.a.a.a.k.d_2(folderPath, filePath);
		client.a(head, new e.a.a.a.a.g.a<e.a.a.a.a.k.d_2, e.a.a.a.a.k.e_2>() {

			@Override
			public void a(e.a.a.a.a.k.d_2 request, e.a.a.a.a.b_2 clientException,
					e.a.a.a.a.f_2 serviceException) {
				LogMailer.logException(clientException);
				LogMailer.logException(serviceException);
				syncDone = true;
			}

			@Override
			public void a(e.a.a.a.a.k.d_2 request, e.a.a.a.a.k.e_2 result) {
				byte[] buffer = new byte[10240];
				int readCount = 0;
				try {
					String rawName = filePath.substring(filePath.lastIndexOf("/") + 1);
					FileOutputStream fstream = new FileOutputStream(FileUtil.resolveDir("receive") + "/" + rawName);
					while ((readCount = result.e().read(buffer)) != -1) {
						fstream.write(buffer, 0, readCount);
					}
					fstream.flush();
					fstream.close();// 关闭输出流
				} catch (Exception e) {
					LogMailer.logException(e);
				}

				syncDone = true;
			}

		});

		while (!syncDone) {
			ForwardHelper.sleepMillis(100);
		}

		return true;
	}

	private static boolean downloadToReceive(e.a.a.a.a.c_2 client, final String path)
	{
		syncDone = false;
		OssInfo credential = resolveAccount(false);
		e.a.a.a.a.k.d_2 head = new e.a.a.a.a.k.d_2(credential.bucket, path);
		client.a(head, new e.a.a.a.a.g.a<e.a.a.a.a.k.d_2, e.a.a.a.a.k.e_2>() {

			@Override
			public void a(e.a.a.a.a.k.d_2 request, e.a.a.a.a.b_2 clientException,
					e.a.a.a.a.f_2 serviceException) {
				LogMailer.logException(clientException);
				LogMailer.logException(serviceException);
				syncDone = true;
			}

			@Override
			public void a(e.a.a.a.a.k.d_2 request, e.a.a.a.a.k.e_2 result) {
				byte[] buffer = new byte[10240];
				int readCount = 0;
				try {
					String rawName = path.substring(path.lastIndexOf("/") + 1);
					FileOutputStream fstream = new FileOutputStream(FileUtil.resolveDir("receive") + "/" + rawName);
					while ((readCount = result.e().read(buffer)) != -1) {
						fstream.write(buffer, 0, readCount);
					}
					fstream.flush();
					fstream.close();// 关闭输出流
				} catch (Exception e) {
					LogMailer.logException(e);
				}

				syncDone = true;
			}

		});

		while (!syncDone) {
			ForwardHelper.sleepMillis(100);
		}

		return true;
	}

	static boolean downloadToCloud(final String lzCloudId, e.a.a.a.a.c_2 client, OssInfo credential, final String path)
	{
		syncDone = false;
		e.a.a.a.a.k.d_2 head = new e.a.a.a.a.k.d_2(credential.bucket, path);
		client.a(head, new e.a.a.a.a.g.a<e.a.a.a.a.k.d_2, e.a.a.a.a.k.e_2>() {

			@Override
			public void a(e.a.a.a.a.k.d_2 request, e.a.a.a.a.b_2 clientException,
					e.a.a.a.a.f_2 serviceException) {
				LogMailer.logException(clientException);
				LogMailer.logException(serviceException);
				syncDone = true;
			}

			@Override
			public void a(e.a.a.a.a.k.d_2 request, e.a.a.a.a.k.e_2 result) {
				byte[] buffer = new byte[10240];
				int readCount = 0;
				try {
					String rawName = path.substring(path.lastIndexOf("/") + 1);
					FileOutputStream fstream = new FileOutputStream(FileUtil.resolveDir("cloud") + "/" + lzCloudId + "/" + rawName);
					while ((readCount = result.e().read(buffer)) != -1) {
						fstream.write(buffer, 0, readCount);
					}
					fstream.flush();
					fstream.close();// 关闭输出流
				} catch (Exception e) {
					LogMailer.logException(e);
				}

				syncDone = true;
			}

		});

		while (!syncDone) {
			ForwardHelper.sleepMillis(100);
		}

		return true;
	}

	private static boolean syncDone = false;

	public static class RemoteZip{
		public String path;
		public long modifiedTime;
	}
}
