package app.forward;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;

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

import com.jd.onekey.util.AlbumUtil;
import com.jd.pub.Constant;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;
import com.jd.util.ZipHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AlbumSync {

	public static OSS createClient(String serverUrl, String accessKey, String secretKey){
		ClientConfiguration conf = new ClientConfiguration();
		conf.setHttpDnsEnable(false);

		OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKey, secretKey);
		return new OSSClient(ForwardHelper.appContext, serverUrl, credentialProvider, conf);
	}

	public static void clearBuckets(){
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
						OSS client = createClient(ossInfo.server, ossInfo.ossId, ossInfo.ossKey);
						deleteOldFiles(client, ossInfo.bucket, tmp.id);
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
				final String shareServerId = ForwardHelper.getShareServer();
				if (shareServerId.equals("")){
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
				if (ti == null || !ti.appId.equals(shareServerId)){
					ti = SaleService.getSaleById(shareServerId);
					ossInfo = OssService.getOssById(ti.ossId);
					ForwardHelper.saveUserProfile(ti);
					ForwardHelper.saveUserInfo(ossInfo);
					
				}

				ClientConfiguration conf = new ClientConfiguration();
				conf.setHttpDnsEnable(false);

				OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(ossInfo.ossId, ossInfo.ossKey);
				OSS client = new OSSClient(ForwardHelper.appContext, ossInfo.server, credentialProvider, conf);

				ListObjectsRequest listObjects = new ListObjectsRequest(ossInfo.bucket);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String dir = shareServerId + "/" + sdf.format(new Date()) + "/";
				listObjects.setPrefix(dir);
				listObjects.setMaxKeys(1000);

				final List<RemoteZip> zips = new ArrayList<>();
				client.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
					@Override
					public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
						if (clientException != null) {
							if (handler != null) {
								Message message = new Message();
								message.arg1 = Constant.Message.DOWNFINISHED;
								message.obj = "下载错误（网络异常等）！";
								handler.sendMessage(message);
							}
							LogUtil.err(clientException);
							clientException.printStackTrace();
						}
						if (serviceException != null) {
							if (handler != null) {
								Message message = new Message();
								message.arg1 = Constant.Message.DOWNFINISHED;
								message.obj = "下载错误（服务器异常）！";
								handler.sendMessage(message);
							}
							LogUtil.err(serviceException);
						}
					}

					@Override
					public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
						String dir = "";
						for (int i = 0; i < result.getObjectSummaries().size(); i++) {
							dir = result.getObjectSummaries().get(i).getKey();
							String rawName = dir.substring(dir.lastIndexOf("/") + 1);
							if(rawName.length() > 5){
								rawName = rawName.substring(0, rawName.length() - 4);
								File receiveItemDir = new File(FileUtil.getFolder("receive") + "/" + rawName);
								if(!receiveItemDir.exists()){
									if(result.getObjectSummaries().get(i).getKey().endsWith("zip"))
									{
										RemoteZip remoteZip = new RemoteZip();
										remoteZip.path = result.getObjectSummaries().get(i).getKey();
										remoteZip.modifiedTime = result.getObjectSummaries().get(i).getLastModified().getTime();
										zips.add(remoteZip);
									}
								}
							}
						}
					}
				}).waitUntilFinished();

				Collections.sort(zips, new Comparator<RemoteZip>() {
					@Override
					public int compare(RemoteZip o1, RemoteZip o2) {
						long value1 = o1.modifiedTime;
						long value2 = o2.modifiedTime;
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
						message.arg1 = Constant.Message.NOTODOWN;
						handler.sendMessage(message);
					}
					
					return;
				}
				
				if (handler != null) {
					Message message = new Message();
					message.arg1 = Constant.Message.DOWNBEGIN;
					message.arg2 = zips.size();
					handler.sendMessage(message);
				}

				for (int i = 0; i < zips.size(); i++) {
					if (handler != null) {
						Message message = new Message();
						message.arg1 = Constant.Message.DOWNING;
						message.arg2 = (i + 1);
						handler.sendMessage(message);
					}
					downloadFileFrom(client, ossInfo.bucket, zips.get(i).path);
				}

				//第3步：文件解压缩
				File rawDir = new File(FileUtil.getFolder("receive"));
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
							message.arg1 = Constant.Message.UNZIPING;
							message.arg2 = (i + 1);
							handler.sendMessage(message);
						}
						File next = zipFiles.get(i);
						String destDir = rawDir.getAbsolutePath() + "/" + next.getName().substring(0, next.getName().length() - 4);
						boolean result = ZipHelper.unZipFile(destDir, zipFiles.get(i).getAbsolutePath());
						if (result) {
							zipFiles.get(i).delete();
						}

						String planText = AlbumUtil.getAlbumDes(destDir);
						AlbumUtil.writeDis(destDir, false, planText);
					}
					
					ForwardHelper.syncRunning = false;
					Message message = new Message();

					if (handler != null) {
						message.arg1 = Constant.Message.DOWNFINISHED;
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
	public static void removeStaleItems(OSS client) {
		final OssInfo ossInfo = ForwardHelper.getMomentsSettings();
		ListObjectsRequest listObjects = new ListObjectsRequest(ossInfo.bucket);
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		final String dir = ForwardHelper.getTaskSettings().appId +"/"+ sdf.format(new Date());
		
		client.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
			@Override
			public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
				if (clientException != null) {
					clientException.printStackTrace();
				}
				if (serviceException != null) {
					LogUtil.err(serviceException);
				}
			}

			@Override
			public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
				for (int i = 0; i < result.getObjectSummaries().size(); i++){
					String name = result.getObjectSummaries().get(i).getKey();
					if (!name.startsWith(dir)){
						DeleteObjectRequest delete = new DeleteObjectRequest(ossInfo.bucket, result.getObjectSummaries().get(i).getKey());
						client.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
							@Override
							public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
								if (clientException != null) {
									clientException.printStackTrace();
								}
								if (serviceException != null) {
									Log.e("ErrorCode", serviceException.getErrorCode());
									Log.e("RequestId", serviceException.getRequestId());
									Log.e("HostId", serviceException.getHostId());
									Log.e("RawMessage", serviceException.getRawMessage());
								}
							}

							@Override
							public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
							}
						}).waitUntilFinished();
					}
				}
			}
		}).waitUntilFinished();
	}

	/**
	 * 删除 bucket 中不属于团队当天目录的文件
	 * @param client 连接
	 * @param bucketName bucket名称
	 * @param teamId 团队目录前缀
	 */
	public static void deleteOldFiles(OSS client, final String bucketName, String teamId) {
		ListObjectsRequest listObjects = new ListObjectsRequest(bucketName);
		listObjects.setPrefix(teamId + "/");
		final String dir = teamId + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date());

		client.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
			@Override
			public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
				if (clientException != null) {
					clientException.printStackTrace();
				}
				if (serviceException != null) {
					LogUtil.err(serviceException);
				}
			}

			@Override
			public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
				for (int i = 0; i < result.getObjectSummaries().size(); i++){
					if (!result.getObjectSummaries().get(i).getKey().startsWith(dir)){
						DeleteObjectRequest delete = new DeleteObjectRequest(bucketName, result.getObjectSummaries().get(i).getKey());
						client.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
							@Override
							public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
								if (clientException != null) {
									clientException.printStackTrace();
								}
								if (serviceException != null) {
									Log.e("ErrorCode", serviceException.getErrorCode());
									Log.e("RequestId", serviceException.getRequestId());
									Log.e("HostId", serviceException.getHostId());
									Log.e("RawMessage", serviceException.getRawMessage());
								}
							}

							@Override
							public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
							}
						}).waitUntilFinished();
					}
				}
			}
		}).waitUntilFinished();
	}


	public static void syncCloudAlbum(String name, final Handler handler, Context context, boolean silent) {

		if(ForwardHelper.appContext == null){
			return;
		}
		ForwardHelper.syncRunning = true;

		new Thread(new CloudSyncTask(name, handler, silent, context)).start();
	}

	public static void syncReceiveFolder(final boolean forwardAfter, final Handler handler){
		if(ForwardHelper.appContext == null){
			return;
		}
		ForwardHelper.syncRunning = true;

		new Thread(new Runnable() {
			@Override
			public void run() {
				OSS client = createDefaultClient(false);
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

				ListObjectsRequest listObjects = new ListObjectsRequest(credential.bucket);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				listObjects.setPrefix(planId +"/"+sdf.format(new Date()) + "/");
				listObjects.setMaxKeys(1000);

				final List<RemoteZip> zips = new ArrayList<>();
				client.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
					@Override
					public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
						if (clientException != null) {
							if (handler != null) {
								Message message = new Message();
								message.arg1 = Constant.Message.DOWNFINISHED;
								message.obj = "下载错误（网络异常等）！";
								handler.sendMessage(message);
							}
							LogUtil.err(clientException);
							clientException.printStackTrace();
						}
						if (serviceException != null) {
							if (handler != null) {
								Message message = new Message();
								message.arg1 = Constant.Message.DOWNFINISHED;
								message.obj = "下载错误（服务器异常）！";
								handler.sendMessage(message);
							}

							LogUtil.err(serviceException);
						}
					}

					@Override
					public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
						String dir = "";
						for (int i = 0; i < result.getObjectSummaries().size(); i++) {
							dir = result.getObjectSummaries().get(i).getKey();
							String rawName = dir.substring(dir.lastIndexOf("/") + 1);
							if(rawName.length() > 5){
								rawName = rawName.substring(0, rawName.length() - 4);
								File receiveItemDir = new File(FileUtil.getFolder("receive") + "/" + rawName);
								if(!receiveItemDir.exists()){
									if(result.getObjectSummaries().get(i).getKey().endsWith("zip"))
									{
										RemoteZip remoteZip = new RemoteZip();
										remoteZip.path = result.getObjectSummaries().get(i).getKey();
										remoteZip.modifiedTime = result.getObjectSummaries().get(i).getLastModified().getTime();
										zips.add(remoteZip);
									}
								}
							}
						}
					}
				}).waitUntilFinished();

				Collections.sort(zips, new Comparator<RemoteZip>() {
					@Override
					public int compare(RemoteZip o1, RemoteZip o2) {
						long value1 = o1.modifiedTime;
						long value2 = o2.modifiedTime;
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
						message.arg1 = Constant.Message.NOTODOWN;
						handler.sendMessage(message);
					}
					
					return;
				}
				
				if (handler != null) {
					Message message = new Message();
					message.arg1 = Constant.Message.DOWNBEGIN;
					message.arg2 = zips.size();
					handler.sendMessage(message);
				}

				for (int i = 0; i < zips.size(); i++) {
					if (handler != null) {
						Message message = new Message();
						message.arg1 = Constant.Message.DOWNING;
						message.arg2 = (i + 1);
						handler.sendMessage(message);
					}
					downloadToReceive(client, zips.get(i).path);
				}

				//第3步：文件解压缩
				File rawDir = new File(FileUtil.getFolder("receive"));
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
							message.arg1 = Constant.Message.UNZIPING;
							message.arg2 = (i + 1);
							handler.sendMessage(message);
						}
						File next = zipFiles.get(i);
						String destDir = rawDir.getAbsolutePath() + "/" + next.getName().substring(0, next.getName().length() - 4);
						boolean result = ZipHelper.unZipFile(destDir, zipFiles.get(i).getAbsolutePath());
						if (result) {
							zipFiles.get(i).delete();
						}

						String planText = AlbumUtil.getAlbumDes(destDir);
						AlbumUtil.writeDis(destDir, false, planText);
					}
					
					ForwardHelper.syncRunning = false;
					
					if (!forwardAfter){
						Message message = new Message();
						if (handler != null) {
							message.arg1 = Constant.Message.DOWNFINISHED;
							message.obj = "本次下载/解压：" + zipFiles.size() + "个相册！";
							handler.sendMessage(message);
						}
					}
					else{
						if (handler != null) {
							Message message = new Message();
							message.arg1 = Constant.Message.DOWNFINISHED;
							handler.sendMessage(message);
						}

						//启动转发过程
						List<String> iNames = new ArrayList<String>();
						File dataDir = new File(FileUtil.getFolder("receive"));
						if(dataDir.exists() && dataDir.listFiles() != null) {
							for (File dir : dataDir.listFiles()) {
								AlbumItem ai = ExportUtils.loadRecord(dir);
								if(ai != null){
									if(!ai.isPublished()) {
										iNames.add(ai.getPath());
									}
								}
							}

							ForwardHelper.showToast("开始转发...");
							SelectToSpeakService.forwardingReceived = true;
							Collections.sort(iNames);
							ForwardHelper.accessService.setForwarding(true);
							ForwardHelper.setStopState();
							ForwardHelper.actionCode = Constant.OpType.OPJDBATCH;
							ForwardHelper.accessService.forwardAlbums(iNames);
						}
					}

				}
			}
		}).start();

	}

	public static boolean downloadGroupQr(OSS client, OssInfo info, final String path)
	{
		syncDone = false;
		GetObjectRequest head = new GetObjectRequest(info.bucket, path);
		client.asyncGetObject(head, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientException,
					ServiceException serviceException) {
				LogUtil.err(clientException);
				LogUtil.err(serviceException);
				syncDone = true;
			}

			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				byte[] buffer = new byte[1024];
				int readCount = 0;
				try {
					String rawName = path.substring(path.lastIndexOf("/") + 1);
					FileOutputStream fstream = new FileOutputStream(FileUtil.getFolder("GroupErWei") + "/" + rawName);
					while ((readCount = result.getObjectContent().read(buffer)) != -1) {
						fstream.write(buffer, 0, readCount);
					}
					fstream.flush();
					fstream.close();// 关闭输出流
				} catch (Exception e) {
					LogUtil.err(e);
				}

				syncDone = true;
			}

		});

		while (!syncDone) {
			ForwardHelper.sleepMillis(100);
		}

		return true;
	}

	public static OSS createDefaultClient(boolean reloaded) {
		OssInfo credential = resolveAccount(reloaded);
		if(credential == null){
			return null;
		}


		ClientConfiguration conf = new ClientConfiguration();
		conf.setHttpDnsEnable(false);

		OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(credential.ossId, credential.ossKey);
		return new OSSClient(ForwardHelper.appContext, credential.server, credentialProvider, conf);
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
	 * @param bucketName bucket名称
	 * @param filePath Oss的文件内容
	 * @return 是否成功
	 */
	private static boolean downloadFileFrom(OSS client, final String bucketName, final String filePath) {

		syncDone = false;
		GetObjectRequest head = new GetObjectRequest(bucketName, filePath);
		client.asyncGetObject(head, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientException,
					ServiceException serviceException) {
				LogUtil.err(clientException);
				LogUtil.err(serviceException);
				syncDone = true;
			}

			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				byte[] buffer = new byte[10240];
				int readCount = 0;
				try {
					String rawName = filePath.substring(filePath.lastIndexOf("/") + 1);
					FileOutputStream fstream = new FileOutputStream(FileUtil.getFolder("receive") + "/" + rawName);
					while ((readCount = result.getObjectContent().read(buffer)) != -1) {
						fstream.write(buffer, 0, readCount);
					}
					fstream.flush();
					fstream.close();// 关闭输出流
				} catch (Exception e) {
					LogUtil.err(e);
				}

				syncDone = true;
			}

		});

		while (!syncDone) {
			ForwardHelper.sleepMillis(100);
		}

		return true;
	}

	private static boolean downloadToReceive(OSS client, final String path)
	{
		syncDone = false;
		OssInfo credential = resolveAccount(false);
		GetObjectRequest head = new GetObjectRequest(credential.bucket, path);
		client.asyncGetObject(head, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientException,
					ServiceException serviceException) {
				LogUtil.err(clientException);
				LogUtil.err(serviceException);
				syncDone = true;
			}

			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				byte[] buffer = new byte[10240];
				int readCount = 0;
				try {
					String rawName = path.substring(path.lastIndexOf("/") + 1);
					FileOutputStream fstream = new FileOutputStream(FileUtil.getFolder("receive") + "/" + rawName);
					while ((readCount = result.getObjectContent().read(buffer)) != -1) {
						fstream.write(buffer, 0, readCount);
					}
					fstream.flush();
					fstream.close();// 关闭输出流
				} catch (Exception e) {
					LogUtil.err(e);
				}

				syncDone = true;
			}

		});

		while (!syncDone) {
			ForwardHelper.sleepMillis(100);
		}

		return true;
	}

	static boolean downloadToCloud(final String albumName, OSS client, OssInfo credential, final String path)
	{
		syncDone = false;
		GetObjectRequest head = new GetObjectRequest(credential.bucket, path);
		client.asyncGetObject(head, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientException,
					ServiceException serviceException) {
				LogUtil.err(clientException);
				LogUtil.err(serviceException);
				syncDone = true;
			}

			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				byte[] buffer = new byte[10240];
				int readCount = 0;
				try {
					String rawName = path.substring(path.lastIndexOf("/") + 1);
					FileOutputStream fstream = new FileOutputStream(FileUtil.getFolder("cloud") + "/" + albumName + "/" + rawName);
					while ((readCount = result.getObjectContent().read(buffer)) != -1) {
						fstream.write(buffer, 0, readCount);
					}
					fstream.flush();
					fstream.close();// 关闭输出流
				} catch (Exception e) {
					LogUtil.err(e);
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
