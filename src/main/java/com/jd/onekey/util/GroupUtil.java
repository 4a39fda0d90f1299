/*
 * Stores and loads string lists as Java-serialized files: per-account group lists in the config
 * folder, and limit and sent lists inside a given folder. It also parses a jdmass.txt text file
 * into ProjectItem entries. Every read goes through openListInput, whose stream resolves only
 * String, Object and java.util collection classes, so any other type in a file fails with
 * InvalidClassException. The list readers return an empty list when the target is missing or
 * reading fails, getProjectInfo returns null on failure, and the writers log errors instead of
 * throwing.
 */
package com.jd.onekey.util;

import app.forward.ForwardHelper;
import com.jd.onekey.adapter.ProjectItem;
import com.jd.util.FileUtil;
import com.jd.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupUtil {

    /**
     * Array classes are unwrapped to their element type before the check, so a String[][] is
     * judged as String and passes, while Integer fails. A collection passes only when its class
     * name starts with "java.util.", as java.util.ArrayList does.
     */
    private static ObjectInputStream openListInput(File file) throws IOException {
        return new ObjectInputStream(new BufferedInputStream(new FileInputStream(file))) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class<?> cls = super.resolveClass(desc);
                Class<?> type = cls;
                while (type.isArray()) {
                    type = type.getComponentType();
                }
                if (type == String.class || type == Object.class
                        || (Collection.class.isAssignableFrom(type) && type.getName().startsWith("java.util."))) {
                    return cls;
                }
                throw new InvalidClassException(desc.getName(), "Unexpected class in list file");
            }
        };
    }

    public static void writeGroups(List<String> list, String fileName) {
        try {
            // The account is prepended to fileName with no separator, so account "a" and file
            // "G.txt" give <config>/aG.txt. getGroups builds the same path, so the two must stay
            // in step.
            String file = FileUtil.getConfigFolder() + "/" + ForwardHelper.currentAccount + fileName;
            ObjectOutputStream os = new ObjectOutputStream(
                    new BufferedOutputStream(new FileOutputStream(new File(file))));
            // The list and its elements must be serializable for writeObject to succeed. A failure
            // is only logged and may leave a partial file.
            os.writeObject(list);
            os.flush();
            os.close();
        } catch (Exception e) {
            LogUtil.err(e);
        }
    }

    public static List<String> getGroups(String fileName) {
        try {
            String file = FileUtil.getConfigFolder() + "/" + ForwardHelper.currentAccount + fileName;
            File resultFile = new File(file);
            if (!resultFile.exists()) {
                return new ArrayList<>();
            }
            ObjectInputStream os = openListInput(new File(file));
            // The cast only confirms that the object is a List and does not check that the
            // elements are Strings.
            List<String> list = (List<String>) os.readObject();
            os.close();
            return list;
        } catch (Exception e) {
            LogUtil.err(e);
            return new ArrayList<>();
        }
    }

    public static List<String> getLimits(String path) {
        try {
            // Existence is checked on the folder, not on JdLimits.txt. A missing file inside an
            // existing folder raises FileNotFoundException, which is logged before an empty list
            // is returned.
            File resultFile = new File(path);
            if (!resultFile.exists()) {
                return new ArrayList<>();
            }
            ObjectInputStream os = openListInput(new File(path + "/JdLimits.txt"));
            List<String> list = (List<String>) os.readObject();
            os.close();
            return list;
        } catch (Exception e) {
            LogUtil.err(e);
            return new ArrayList<>();
        }
    }

    public static void writeLimits(String path, List<String> list) {
        try {
            ObjectOutputStream os = new ObjectOutputStream(
                    new BufferedOutputStream(new FileOutputStream(new File(path + "/JdLimits.txt"))));
            os.writeObject(list);
            os.flush();
            os.close();
        } catch (Exception e) {
            LogUtil.err(e);
        }
    }

    public static List<String> getSended(String path) {
        try {
            // This uses the same folder-only check as getLimits, so a missing JdSended.txt is
            // logged before an empty list comes back.
            File resultFile = new File(path);
            if (!resultFile.exists()) {
                return new ArrayList<>();
            }
            ObjectInputStream os = openListInput(new File(path + "/JdSended.txt"));
            List<String> list = (List<String>) os.readObject();
            os.close();
            return list;
        } catch (Exception e) {
            LogUtil.err(e);
            return new ArrayList<>();
        }
    }

    public static void writeSended(String path, List<String> list) {
        try {
            ObjectOutputStream os = new ObjectOutputStream(
                    new BufferedOutputStream(new FileOutputStream(new File(path + "/JdSended.txt"))));
            os.writeObject(list);
            os.flush();
            os.close();
        } catch (Exception e) {
            LogUtil.err(e);
        }
    }

    public static void removeSended(String path) {
        // Once the file is gone, getSended returns an empty list. The result of delete is ignored.
        File f = new File(path + "/JdSended.txt");
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Reads path/jdmass.txt and turns every line after the first into a ProjectItem. Lines
     * starting with "Text:" become text items, and all other lines become picture items. Returns
     * null, not an empty list, when the file cannot be read.
     */
    public static ArrayList<ProjectItem> getProjectInfo(String path) {
        try {
            ArrayList<ProjectItem> list = new ArrayList<>();
            File file = new File(path + "/jdmass.txt");

            BufferedReader bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String allInfo = "";
            String nextLine = "";
            while ((nextLine = bufReader.readLine()) != null) {
                // Empty lines add nothing, and leading empty lines leave allInfo empty. So the
                // lines "head", "", "Text:hi" join into "head\nText:hi", and blank lines never
                // become items.
                if (allInfo.equals("") || nextLine.equals("")) {
                    allInfo += nextLine;
                } else {
                    allInfo += "\n" + nextLine;
                }
            }
            bufReader.close();

            // Index 0 holds the first line and is skipped, so a file with a single non-empty line
            // yields an empty list.
            String[] infoArray = allInfo.split("" + "\n");
            if (infoArray.length >= 2) {
                for (int i = 1; i < infoArray.length; i++) {
                    String info = infoArray[i];
                    if (info.startsWith("Text:")) {
                        ProjectItem item = new ProjectItem();
                        item.isText = true;
                        // replace removes every occurrence, not just the prefix, so "Text:a
                        // Text:b" becomes "a b". The same applies to "Picture:" below.
                        item.content = info.replace("Text:", "");
                        list.add(item);
                    } else {
                        ProjectItem item = new ProjectItem();
                        item.isText = false;
                        item.content = info.replace("Picture:", "");
                        list.add(item);
                    }
                }
            }
            return list;
        } catch (Exception e) {
            LogUtil.err(e);
            return null;
        }
    }

}
