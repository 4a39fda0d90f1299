package app.remote;

import java.io.Serializable;

/**
 * An OSS storage account.
 */
public class OssInfo implements Serializable {
    public int id;
    public String server;
    public String ossId;
    public String ossKey;
    public String bucket;
}
