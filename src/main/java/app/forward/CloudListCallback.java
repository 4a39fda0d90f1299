package app.forward;

import android.os.Message;

import com.jd.util.FileUtil;
import com.jd.util.LogMailer;

import java.io.File;
import java.util.List;

/**
 * 遍历远程文件，记录未下载的目标。（oss.listObjects()）
 *
 */
class CloudListCallback implements e.a.a.a.a.g.a<e.a.a.a.a.k.f_2, e.a.a.a.a.k.g_2>{
    final CloudSyncTask task;
    final List zips;

    CloudListCallback(CloudSyncTask task, List zips)
    {
        this.task = task;
        this.zips = zips;
    }

    public void a(e.a.a.a.a.k.f_2 request, e.a.a.a.a.b_2 clientException, e.a.a.a.a.f_2 serviceException) {
        if (clientException != null) {
            if (task.handler != null && !task.silent) {
                Message message = new Message();
                message.arg1 = 29;
                message.obj = "下载错误（网络异常等）！";
                task.handler.sendMessage(message);
            }
            LogMailer.logException(clientException);
            clientException.printStackTrace();
        }

        if (serviceException != null) {
            if (task.handler != null && !task.silent) {
                Message message = new Message();
                message.arg1 = 29;
                message.obj = "下载错误（服务器异常）！";
                task.handler.sendMessage(message);
            }
            LogMailer.logException(serviceException);
        }
    }

    public void a(e.a.a.a.a.k.f_2 request, e.a.a.a.a.k.g_2 result) {
        String dir = "";
        for(int i = 0; i < result.h().size(); i++){
            dir = result.h().get(i).a();
            String rawName = dir.substring(dir.lastIndexOf("/") + 1);
            if(rawName.length() > 5){
                rawName = rawName.substring(0, rawName.length() - 4);
                File receiveItemDir = new File(FileUtil.resolveDir("cloud") + "/" + task.albumName + "/"+rawName);
                if(!receiveItemDir.exists()){
                    if(result.h().get(i).a().endsWith("zip"))
                    {
                        AlbumSync.RemoteZip remoteZip = new AlbumSync.RemoteZip();
                        remoteZip.path = result.h().get(i).a();
                        remoteZip.modifiedTime = result.h().get(i).b().getTime();
                        zips.add(remoteZip);

                    }
                }
            }
        }
    }
}
