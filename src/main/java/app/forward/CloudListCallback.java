package app.forward;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;

import android.os.Message;

import com.jd.pub.Constant;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;

import java.io.File;
import java.util.List;

/**
 * 遍历远程文件，记录未下载的目标。（oss.listObjects()）
 *
 */
class CloudListCallback implements OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>{
    final CloudSyncTask task;
    final List zips;

    CloudListCallback(CloudSyncTask task, List zips)
    {
        this.task = task;
        this.zips = zips;
    }

    public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
        if (clientException != null) {
            if (task.handler != null && !task.silent) {
                Message message = new Message();
                message.arg1 = Constant.Message.DOWNFINISHED;
                message.obj = "下载错误（网络异常等）！";
                task.handler.sendMessage(message);
            }
            LogUtil.err(clientException);
            clientException.printStackTrace();
        }

        if (serviceException != null) {
            if (task.handler != null && !task.silent) {
                Message message = new Message();
                message.arg1 = Constant.Message.DOWNFINISHED;
                message.obj = "下载错误（服务器异常）！";
                task.handler.sendMessage(message);
            }
            LogUtil.err(serviceException);
        }
    }

    public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
        String dir = "";
        for(int i = 0; i < result.getObjectSummaries().size(); i++){
            dir = result.getObjectSummaries().get(i).getKey();
            String rawName = dir.substring(dir.lastIndexOf("/") + 1);
            if(rawName.length() > 5){
                rawName = rawName.substring(0, rawName.length() - 4);
                File receiveItemDir = new File(FileUtil.getFolder("cloud") + "/" + task.albumName + "/"+rawName);
                if(!receiveItemDir.exists()){
                    if(result.getObjectSummaries().get(i).getKey().endsWith("zip"))
                    {
                        AlbumSync.RemoteZip remoteZip = new AlbumSync.RemoteZip();
                        remoteZip.path = result.getObjectSummaries().get(i).getKey();
                        remoteZip.modifiedTime = result.getObjectSummaries().get(i).getLastModified().getTime();
                        zips.add(remoteZip);

                    }
                }
            }
        }
    }
}
