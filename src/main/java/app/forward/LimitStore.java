/*
 * Persists lists of strings in the config folder using Java object serialization. loadList and
 * both saveList overloads name the file from an account string followed by the which suffix, with
 * ForwardHelper.currentAccount as the default account. Saving an empty list deletes the file and a
 * missing file loads as an empty list, so the two agree. saveLimits and loadLimits instead use a
 * JdLimits.txt inside a folder path the caller supplies. Each method catches and logs its own
 * exceptions through LogUtil, so loads fall back to an empty list and saves give no sign of
 * failure.
 */
package app.forward;

import com.jd.util.FileUtil;
import com.jd.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LimitStore {
    /**
     * Never returns null: a missing file, an unreadable file or a stored object of another class
     * all yield a new empty list.
     */
    public static List<String> loadList(String which){
        try {
            // The file name joins ForwardHelper.currentAccount with which, so a change to currentAccount
            // points at a different file for the same which.
            String fn = FileUtil.getConfigFolder() + "/" + ForwardHelper.currentAccount + which;
            List<String> ret;
            if(!new File(fn).exists()){
                ret = new ArrayList<String>();
            }else {
                try (FileInputStream fis = new FileInputStream(new File(fn));
                     ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(fis))) {
                    // Because of generic erasure, the cast only checks that the object is a List,
                    // not that its elements are strings.
                    ret = (List<String>)ois.readObject();
                }
            }
            return ret;
        }catch(Exception err){
            LogUtil.err(err);
            return new ArrayList<>();
        }
    }


    /**
     * fn is a folder path. Unlike saveList, an empty list is still written rather than deleting
     * the file.
     */
    public static void saveLimits(String fn, List<String> limits){
        try{
            fn += "/JdLimits.txt";
            try (FileOutputStream fos = new FileOutputStream(new File(fn));
                 ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(fos))) {
                oos.writeObject(limits);
                oos.flush();
            }
        }catch(Exception err){
            LogUtil.err(err);
        }
    }


    /**
     * Uses the same file name as loadList, so a saved list reads back under the same currentAccount and
     * which.
     */
    public static void saveList(List<String> limits, String which){
        saveList(ForwardHelper.currentAccount, limits, which);
    }

    /** saveList for a named WeChat account instead of the current one (ForwardHelper.currentAccount). */
    public static void saveList(String account, List<String> limits, String which){
        try{
            String fn = FileUtil.getConfigFolder() + "/" + account + which;
            // an empty list removes the stored file
            if(limits.isEmpty()){
                File f = new File(fn);
                if(f.exists()){
                    f.delete();
                }
                return;
            }

            // FileOutputStream truncates any existing file, so each save replaces the whole stored
            // list.
            try (FileOutputStream fos = new FileOutputStream(new File(fn));
                 ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(fos))) {
                oos.writeObject(limits);
                oos.flush();
            }
        }catch(Exception err){
            LogUtil.err(err);
        }
    }


    /**
     * filePath is the same folder path given to saveLimits; if it does not exist, an empty list
     * comes back without any read.
     */
    public static List<String> loadLimits(String filePath){
        try{
            File f = new File(filePath);
            List<String> ret;
            if(!f.exists()){
                ret = new ArrayList<String>();
            } else {
                try (FileInputStream fis = new FileInputStream(new File(filePath + "/JdLimits.txt"));
                     ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(fis))) {
                    ret = (List<String>)ois.readObject();
                }
            }
            return ret;
        }catch(Exception err){
            LogUtil.err(err);
            return new ArrayList<String>();
        }
    }
}
