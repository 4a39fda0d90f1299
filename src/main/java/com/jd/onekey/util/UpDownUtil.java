package com.jd.onekey.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.jd.cls.MmVerSvr;
import com.jd.cls.MyTeam;
import com.jd.cls.Oss;
import com.jd.cls.OssSvr;
import com.jd.cls.Sale;
import com.jd.cls.SaleSvr;
import com.jd.cls.SysParm;
import com.jd.onekey.adapter.AlbumItem;
import app.forward.ForwardHelper;
import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.jd.pub.Constant;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;
import com.jd.util.ZipHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class UpDownUtil {
	
    /**
     * 获取OSS 
     */
    public static OSS getOss(boolean forUp) {
    	Oss _oss = getOss1(forUp);
    	if (_oss == null)
    		return null;
    	
    	ClientConfiguration conf = new ClientConfiguration();
    	conf.setHttpDnsEnable(false);

        return new OSSClient(ForwardHelper.appContext, _oss.Server, 
        	new OSSPlainTextAKSKCredentialProvider(_oss.OssId, _oss.OssKey), 
            conf);
    }
    
    private static Oss getOss1(boolean forUp) {
    	Sale sale = ForwardHelper.getLocalSale();

    	Oss _oss = null;
    	if (forUp) {
    		_oss = ForwardHelper.getUpOss();
    	} else {
	    	_oss = ForwardHelper.getDownOss();
	    	if (_oss == null || !sale.OssStatus) { //重新取转发参数
	    		SysParm sp = MmVerSvr.getSysParm1(null, null);
				if (sp != null)
					ForwardHelper.writeSysParm(sp);
				sale = ForwardHelper.getLocalSale();

		    	_oss = ForwardHelper.getDownOss();
		    	if (_oss == null || !sale.OssStatus) 
		    		_oss = ForwardHelper.getUpOss();
	    	}
    	}
    	
    	return _oss;
    }
    
    /**
     * 清空Bucket，只保留当天的
     * @param oss
     */
    public static void clearBucket(OSS oss) {
        Oss _oss = ForwardHelper.getUpOss();

		ListObjectsRequest listObjects = new ListObjectsRequest(_oss.Bucket);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		final String prefix = ForwardHelper.getLocalSale().Code + "/" + sdf.format(new Date());

		OSSAsyncTask task = oss.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
			@Override
			public void onSuccess(ListObjectsRequest lParam, ListObjectsResult lRes) {
				for (int i = 0; i < lRes.getObjectSummaries().size(); i++) {
					if (!lRes.getObjectSummaries().get(i).getKey().startsWith(prefix)) {
		                DeleteObjectRequest delete = new DeleteObjectRequest(_oss.Bucket, lRes.getObjectSummaries().get(i).getKey());
	
		                OSSAsyncTask _task = oss.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
		                	@Override
		                	public void onSuccess(DeleteObjectRequest lParam, DeleteObjectResult lRes) {
		                	}
		                	
		                	@Override
		                	public void onFailure(DeleteObjectRequest lParam, ClientException clientException, ServiceException serviceException) {
		                		// 请求异常
		                		if (clientException != null) {
		                			// 本地异常，如网络异常等
		                			clientException.printStackTrace();
		                		}
		                		if (serviceException != null) {
		                			// 服务异常
		                			Log.e("ErrorCode", serviceException.getErrorCode());
		                			Log.e("RequestId", serviceException.getRequestId());
		                			Log.e("HostId", serviceException.getHostId());
		                			Log.e("RawMessage", serviceException.getRawMessage());
		                		}
		                	}
		                });
	
		                // 可以等待直到任务完成
		                _task.waitUntilFinished();
					}
				}
			}
			
			@Override
			public void onFailure(ListObjectsRequest lParam, ClientException clientException, ServiceException serviceException) {
				// 请求异常
				if (clientException != null) {
					// 本地异常，如网络异常等
					clientException.printStackTrace();
				}
				if (serviceException != null) {
					// 服务异常
					LogUtil.err(serviceException);
				}
			}
		});

		// 可以等待直到任务完成
		task.waitUntilFinished();
    }
    
	/**
	 * 下载
	 */
	private static boolean fileDowned = false;
	private static boolean getObject(OSS oss, final String key) {
		fileDowned = false;

		Oss _oss = getOss1(false);
		GetObjectRequest get = new GetObjectRequest(_oss.Bucket, key);
		oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest lParam, GetObjectResult lRes) {
				byte[] buffer = new byte[10240];
				int len;
				FileOutputStream fos;
				try {
					String fname = key.substring(key.lastIndexOf("/") + 1);
					fos = new FileOutputStream(FileUtil.getFolder("receive") + "/" + fname);
					while((len = lRes.getObjectContent().read(buffer)) != -1){
						fos.write(buffer,0,len);
					}
					fos.flush();
					fos.close();
				} catch (Exception e) {
					LogUtil.err(e);
				}
				fileDowned = true;
			}
			
			@Override
			public void onFailure(GetObjectRequest lParam, ClientException clientException, ServiceException serviceException) {
				LogUtil.err(clientException);
				LogUtil.err(serviceException);
				fileDowned = true;
			}
		});

		while(!fileDowned) {
			ForwardHelper.sleepMillis(100);
		}
		
		return true;
	}
	
	/**
	 * 下载1
	 */
	private static boolean getObject1( final String teamdId, OSS oss, Oss _oss, final String key) {
		fileDowned = false;

		GetObjectRequest get = new GetObjectRequest(_oss.Bucket, key);
		oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest lParam, GetObjectResult lRes) {
				// 请求成功
				byte[] buffer = new byte[10240];
				int len;
				FileOutputStream fos;
				try {
					String fname = key.substring(key.lastIndexOf("/") + 1);
					fos = new FileOutputStream(FileUtil.getFolder("cloud") + "/" + teamdId + "/" + fname);
					while((len = lRes.getObjectContent().read(buffer)) != -1){
						fos.write(buffer,0,len);
					}
					fos.flush();
					fos.close();
				} catch (Exception e) {
					LogUtil.err(e);
				}

				fileDowned = true;
			}
			
			@Override
			public void onFailure(GetObjectRequest lParam, ClientException clientException, ServiceException serviceException) {
				LogUtil.err(clientException);
				LogUtil.err(serviceException);
				fileDowned = true;
			}
		});

		while(!fileDowned) {
			ForwardHelper.sleepMillis(100);
		}
		
		return true;
	}
	
	/**
	 * 下载微信群带二维码的分享图片
	 */
	public static boolean getGroupErWei(OSS oss, Oss _oss, final String key) {
		fileDowned = false;

		GetObjectRequest get = new GetObjectRequest(_oss.Bucket, key);
		oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest lParam, GetObjectResult lRes) {
				byte[] buffer = new byte[1024];
				int len;
				FileOutputStream fos;
				try {
					String fname = key.substring(key.lastIndexOf("/") + 1);
					fos = new FileOutputStream(FileUtil.getFolder("GroupErWei") + "/" + fname);
					while((len = lRes.getObjectContent().read(buffer)) != -1){
						fos.write(buffer,0,len);
					}
					fos.flush();
					fos.close();
				} catch (Exception e) {
					LogUtil.err(e);
				}
				fileDowned = true;
			}
			
			@Override
			public void onFailure(GetObjectRequest lParam, ClientException clientException, ServiceException serviceException) {
				LogUtil.err(clientException);
				LogUtil.err(serviceException);
				fileDowned = true;
			}
		});

		while(!fileDowned) {
			ForwardHelper.sleepMillis(100);
		}
		
		return true;
	}
	
	public static class OssFile {
		public String  key;
		public long lastModified;
	}
	
	public static void downAlbum(final boolean toPublish, final Handler h) {
		if (ForwardHelper.appContext == null)
			return;
		
		ForwardHelper.syncRunning = true;
		new Thread(new Runnable() {
			public void run() {
				OSS oss = getOss(false);
				if (oss == null) {
					h.postDelayed(new Runnable() {
						public void run() {
							ForwardHelper.showMessage("提示", "您没有设置 “云相册账号”，请参考 “云相册说明”<br/><br/>如果已设置下载账号，请退出并重新打开一键转发！");
						}
					}, 100);
					return;
				}
				
				Oss _oss1 = getOss1(false);
				Oss _oss2 = getOss1(true);
				
				String code = _oss1.equals(_oss2) ? ForwardHelper.getLocalSale().Code : ForwardHelper.getLocalSale().OssOwner; //拥有者
				
				if (_oss1 == null)
					return;
				
				ListObjectsRequest listObjects = new ListObjectsRequest(_oss1.Bucket);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				listObjects.setPrefix(code + "/" + sdf.format(new Date()) + "/");
				listObjects.setMaxKeys(1000);
		
				final List<OssFile> keys = new ArrayList<OssFile>();
		
				OSSAsyncTask task = oss.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
					@Override
					public void onSuccess(ListObjectsRequest lParam, ListObjectsResult lRes) {
						// 请求成功
						for (int i = 0; i < lRes.getObjectSummaries().size(); i++) {
							String key = lRes.getObjectSummaries().get(i).getKey();
							String fname = key.substring(key.lastIndexOf("/") + 1);
							if (fname.length() > 5) {
								fname = fname.substring(0, fname.length() - 4);
								if (!new File(FileUtil.getFolder("receive") + "/" + fname).exists()) {
									if (lRes.getObjectSummaries().get(i).getKey().endsWith("zip")) {
										OssFile file = new OssFile();
										file.key = lRes.getObjectSummaries().get(i).getKey();
										file.lastModified = lRes.getObjectSummaries().get(i).getLastModified().getTime();
										keys.add(file);
									}
								}
							}
						}
					}
			
					@Override
					public void onFailure(ListObjectsRequest lParam, ClientException clientException, ServiceException serviceException) {
						// 请求异常
						if (clientException != null) {
							if (h != null) {
								Message msg = new Message();
								msg.arg1 = Constant.Message.DOWNFINISHED;
								msg.obj = "下载错误（网络异常等）！";
								h.sendMessage(msg);
							}
							
							// 本地异常，如网络异常等
							LogUtil.err(clientException);
							clientException.printStackTrace();
						}
						if (serviceException != null) {
							if (h != null) {
								Message msg = new Message();
								msg.arg1 = Constant.Message.DOWNFINISHED;
								msg.obj = "下载错误（服务器异常）！";
								h.sendMessage(msg);
							}
							
							// 服务异常
							LogUtil.err(serviceException);
						}
					}
				});
		
				// 可以等待直到任务完成
				task.waitUntilFinished();
				
				//按照上传的时间先后排序
				Collections.sort(keys, new Comparator<OssFile>(){
				    public int compare(OssFile saleitem1, OssFile saleitem2) {
				        if (saleitem1.lastModified > saleitem2.lastModified)
				        {
				            return 1;
				        }
				        else if(saleitem1.lastModified == saleitem2.lastModified)
				        {
				            return 0;
				        }
				        else
				        {
				            return -1;
				        }
				    }});			
				
				if (keys.size() == 0) {
					if (h != null) {
						Message msg = new Message();
						msg.arg1 = Constant.Message.NOTODOWN;
						h.sendMessage(msg);
					}
					return;
				}
				
				if (h != null) {
					Message msg = new Message();
					msg.arg1 = Constant.Message.DOWNBEGIN;
					msg.arg2 = keys.size();
					h.sendMessage(msg);
				}
		
				for (int i = 0; i < keys.size(); i++) { 
					if (h != null) {
						Message msg = new Message();
						msg.arg1 = Constant.Message.DOWNING;
						msg.arg2 = i + 1;
						h.sendMessage(msg);
					}
					
					getObject(oss, keys.get(i).key);
				}
				
				//解压缩
				File rspath = new File(FileUtil.getFolder("receive"));
				if (rspath.exists() && rspath.listFiles() != null) {
					List<File> files = new ArrayList<File>();
		
					for (File ff : rspath.listFiles()) {
						if (ff.getName().endsWith(".zip")) 
							files.add(ff);
					}
					
					if (h != null) {
						Message msg = new Message();
						msg.arg1 = Constant.Message.DOWNBEGIN;
						msg.arg2 = files.size();
						h.sendMessage(msg);
					}
					
					for (int i = 0; i < files.size(); i++) {
						if (h != null) {
							Message msg = new Message();
							msg.arg1 = Constant.Message.UNZIPING;
							msg.arg2 = i + 1;
							h.sendMessage(msg);
						}
						
						File file = files.get(i);
						String fold = rspath.getAbsolutePath() + "/" + file.getName().substring(0, file.getName().length() - 4);
						if (ZipHelper.unZipFile(fold, files.get(i).getAbsolutePath()))
							files.get(i).delete();

						AlbumUtil.writeDis(fold, false, AlbumUtil.getAlbumDes(fold));
					}
					
					ForwardHelper.syncRunning = false;
					
					if (!toPublish) {
						Message msg = new Message();		
						if (h != null) {
							msg.arg1 = Constant.Message.DOWNFINISHED;
							msg.obj = "本次下载/解压：" + files.size() + "个相册！";
							h.sendMessage(msg);
						}
					} else { //一键转发
						if (h != null) {
							Message msg = new Message();
							msg.arg1 = Constant.Message.DOWNFINISHED;
							h.sendMessage(msg);
						}

						List<String> albums = new ArrayList<String>();
		
						File receive = new File(FileUtil.getFolder("receive"));
						if (receive.exists() && receive.listFiles() != null) {
							for (File album : receive.listFiles()) {
								AlbumItem item = AlbumUtil.getAlbum(album);
								if (item != null && !item.isTransed())
									albums.add(item.getPath());
							}
	
							ForwardHelper.showToast("开始转发...");									
							
							SelectToSpeakService.forwardingReceived = true;
							Collections.sort(albums); //从小到大排序
							ForwardHelper.accessService.setForwarding(true);
							ForwardHelper.setStopState();									
							ForwardHelper.actionCode = Constant.OpType.OPJDBATCH;
							ForwardHelper.accessService.forwardAlbums(albums);
						}
					}
				}
			}
		}).start();
	}	

	/**
	 * 下载某团队的相册
	 * @param teamId
	 * @param h
	 */
	public static void downAlbum1(final String teamId, final Handler h, final Context context) {
		if (ForwardHelper.appContext == null)
			return;
		
		ForwardHelper.syncRunning = true;
		new Thread(new Runnable() {
			public void run() {
				int ossId = -1;
				for (MyTeam team : ForwardHelper.getTeams())
					if (team.team.Id.equals(teamId)) {
						ossId = team.team.Oss;
						break;
					}
				
				Oss _oss = OssSvr.getOssById(ossId);
				
		    	ClientConfiguration conf = new ClientConfiguration();
		    	conf.setHttpDnsEnable(false);

		        OSS oss = new OSSClient(ForwardHelper.appContext, _oss.Server, 
		            new OSSPlainTextAKSKCredentialProvider(_oss.OssId, _oss.OssKey), 
		            conf);
		        
				ListObjectsRequest listObjects = new ListObjectsRequest(_oss.Bucket);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				listObjects.setPrefix(teamId + "/" + sdf.format(new Date()) + "/");
				listObjects.setMaxKeys(1000);
		
				final List<OssFile> keys = new ArrayList<OssFile>();
		
				OSSAsyncTask task = oss.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
					@Override
					public void onSuccess(ListObjectsRequest lParam, ListObjectsResult lRes) {
						// 请求成功
						for (int i = 0; i < lRes.getObjectSummaries().size(); i++) {
							String key = lRes.getObjectSummaries().get(i).getKey();
							String fname = key.substring(key.lastIndexOf("/") + 1);
							if (fname.length() > 5) {
								fname = fname.substring(0, fname.length() - 4);
								if (!new File(FileUtil.getFolder("cloud") + "/" + teamId + "/" + fname).exists()) {
									if (lRes.getObjectSummaries().get(i).getKey().endsWith("zip")) {
										OssFile file = new OssFile();
										file.key = lRes.getObjectSummaries().get(i).getKey();
										file.lastModified = lRes.getObjectSummaries().get(i).getLastModified().getTime();
										keys.add(file);
									}
								}
							}
						}
					}
			
					@Override
					public void onFailure(ListObjectsRequest lParam, ClientException clientException, ServiceException serviceException) {
						// 请求异常
						if (clientException != null) {
							if (h != null) {
								Message msg = new Message();
								msg.arg1 = Constant.Message.DOWNFINISHED;
								msg.obj = "下载错误（网络异常等）！";
								h.sendMessage(msg);
							}
							
							// 本地异常，如网络异常等
							LogUtil.err(clientException);
							clientException.printStackTrace();
						}
						if (serviceException != null) {
							if (h != null) {
								Message msg = new Message();
								msg.arg1 = Constant.Message.DOWNFINISHED;
								msg.obj = "下载错误（服务器异常）！";
								h.sendMessage(msg);
							}
							
							// 服务异常
							LogUtil.err(serviceException);
						}
					}
				});
						
				// 可以等待直到任务完成
				task.waitUntilFinished();
				
				//按照上传的时间先后排序
				Collections.sort(keys, new Comparator<OssFile>(){
				    public int compare(OssFile saleitem1, OssFile saleitem2) {
				        if (saleitem1.lastModified > saleitem2.lastModified)
				        {
				            return 1;
				        }
				        else if(saleitem1.lastModified == saleitem2.lastModified)
				        {
				            return 0;
				        }
				        else
				        {
				            return -1;
				        }
				    }});					
				
				if (keys.size() == 0) {
					if (h != null) {
						Message msg = new Message();
						msg.arg1 = Constant.Message.NOTODOWN;
						h.sendMessage(msg);
					}
					return;
				}
				
				//团队相册：如果账户的下载点数不够，就不再下载
				final Sale sale = ForwardHelper.getLocalSale();
				if (sale.CloudCnt < keys.size()) {
					h.post(new Runnable() { 
						public void run() { 
							Sale vendor = ForwardHelper.getLocalSale();
							ForwardHelper.showTitledAlert(context, "提示", "需下载" + keys.size() + "个相册，您的下载点数(" + vendor.CloudCnt + ")不够，请在【我的>会员中心】充值");
						}
					});
					return;
				}
				
				if (h != null) {
					Message msg = new Message();
					msg.arg1 = Constant.Message.DOWNBEGIN;
					msg.arg2 = keys.size();
					h.sendMessage(msg);
				}
		
				for (int i = 0; i < keys.size(); i++) { 
					if (h != null) {
						Message msg = new Message();
						msg.arg1 = Constant.Message.DOWNING;
						msg.arg2 = i + 1;
						h.sendMessage(msg);
					}
					
					getObject1(teamId, oss, _oss, keys.get(i).key);
				}
				
				//解压缩
				File rspath = new File(FileUtil.getFolder("cloud") + "/" + teamId);
				if (rspath.exists() && rspath.listFiles() != null) {
					List<File> files = new ArrayList<File>();
		
					for (File ff : rspath.listFiles()) {
						if (ff.getName().endsWith(".zip")) 
							files.add(ff);
					}
					
					if (h != null) {
						Message msg = new Message();
						msg.arg1 = Constant.Message.DOWNBEGIN;
						msg.arg2 = files.size();
						h.sendMessage(msg);
					}
					
					for (int i = 0; i < files.size(); i++) {
						if (h != null) {
							Message msg = new Message();
							msg.arg1 = Constant.Message.UNZIPING;
							msg.arg2 = i + 1;
							h.sendMessage(msg);
						}
						
						File file = files.get(i);
						String fold = rspath.getAbsolutePath() + "/" + file.getName().substring(0, file.getName().length() - 4);
						if (ZipHelper.unZipFile(fold, files.get(i).getAbsolutePath()))
							files.get(i).delete();

						AlbumUtil.writeDis(fold, false, AlbumUtil.getAlbumDes(fold));
					}
					
					ForwardHelper.syncRunning = false;
					
					Message msg = new Message();		

					//写销售数据
					sale.CloudCnt -= files.size();
					ForwardHelper.writeLocalSale(sale);
					SaleSvr.modifyCloudCnt(sale.Code, -files.size());

					if (h != null) {
						msg.arg1 = Constant.Message.DOWNFINISHED;
						msg.obj = "本次下载/解压：" + files.size() + "个朋友圈！";
						h.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/**
	 * 清除陈旧相册：当日下载的，不再清除
	 */
	public static boolean clearLastAlbums() {
		File rspath = new File(FileUtil.getFolder("receive"));
		if (rspath.exists() && rspath.listFiles() != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			for (File ff : rspath.listFiles()) {
				long modi = ff.lastModified();
				if (modi < cal.getTime().getTime())
					FileUtil.deleteDir(ff);
			}
		}
	
		return false;
	}	
}
